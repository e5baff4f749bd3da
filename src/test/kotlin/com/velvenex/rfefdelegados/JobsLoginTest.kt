/*
 * Robolectric tests of the login screen and of the version check made at start. toastText, dialog
 * and dialogTexts read the latest toast and dialog through Robolectric's shadows, and the other
 * test files use them as well. JobsBase launches the app, waits for the version check to end and
 * reports whether the update dialog appeared. JobsStartNoUpdateTest lowers the server's
 * minVersionCode for its whole class and puts the old value back afterwards, so the other classes,
 * which share the server, still get the update dialog.
 */
package com.velvenex.rfefdelegados

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.gson.JsonElement
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.modules.main.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The last text in the latest toast's view tree; null when no toast has been shown or the toast
 * has no view.
 */
fun toastText() = texts(ShadowToast.getLatestToast()?.view).lastOrNull()
/**
 * Null when no dialog has been shown; a latest dialog of another type makes the cast throw.
 */
fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog?
fun dialogTexts() = dialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } ?: emptyList()

abstract class JobsBase : AppTest() {
    // The version check is over once RESTHelper has disposed of its updates subscription.
    fun startUpdateShown(): Boolean {
        val login = launch()
        waitUntil { RESTHelper.getInstance().updatesDisposable!!.isDisposed }
        // Six seconds of looper time lets a dialog that is shown after a delay appear before the
        // texts are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6))
        return dialogTexts().contains(login.getString(R.string.update_required_title))
    }
}

class JobsLoginTest : JobsBase() {
    @Test
    fun startShowsUpdateDialogWhenServerNeedsNewerVersion() {
        assertTrue(startUpdateShown())
    }

    @Test
    fun rightPasswordOpensMainAndRememberedLoginRunsByItselfNextStart() {
        val login = launch()
        login.findViewById<EditText>(R.id.editUsuario).setText("delegado")
        login.findViewById<EditText>(R.id.editPassword).setText("delegado123")
        login.findViewById<View>(R.id.btnEntrar).performClick()
        // A successful login first shows the session alert, and the main screen opens only after
        // its positive button is tapped.
        waitUntil { dialogTexts().contains(login.getString(R.string.desc_aler_session)) }
        dialog()!!.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // A second start with no typing reaches MainActivity by itself, because the accepted login
        // is remembered.
        val next = launch()
        waitUntil { shadowOf(next).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
    }

    @Test
    fun emptyFieldWarnsAndSendsNothingWrongPasswordShowsServerError() {
        val login = launch()
        // Counted beforehand so that the wrong password can be shown to open no session on the
        // server.
        val sessions = server.sessions.size
        login.findViewById<EditText>(R.id.editUsuario).setText("delegado")
        login.findViewById<View>(R.id.btnEntrar).performClick()
        // With the password still empty, the toast warns at once and no dialog has ever been
        // shown.
        assertEquals(login.getString(R.string.login_fill_params_error), toastText())
        assertNull(dialog())
        login.findViewById<EditText>(R.id.editPassword).setText("mala")
        login.findViewById<View>(R.id.btnEntrar).performClick()
        // The server's own error text reaches the toast.
        waitUntil { toastText() == "Usuario o contraseña incorrectos." }
        assertEquals(sessions, server.sessions.size)
    }
}

class JobsStartNoUpdateTest : JobsBase() {
    companion object {
        private var old: JsonElement? = null
        /**
         * The old value is kept for restoreMinVersion; a minimum of 1 is met by the app's version,
         * so no update is required.
         */
        @BeforeClass @JvmStatic fun lowerMinVersion() { old = server.data.remove("minVersionCode"); server.data.addProperty("minVersionCode", 1) }
        @AfterClass @JvmStatic fun restoreMinVersion() { server.data.add("minVersionCode", old) }
    }

    @Test
    fun startShowsNoUpdateDialogAtMinVersion() {
        assertFalse(startUpdateShown())
    }
}
