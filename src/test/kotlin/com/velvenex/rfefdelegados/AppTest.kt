package com.velvenex.rfefdelegados

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.velvenex.rfefdelegados.helpers.network.Callback
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.model.LoginResponse
import com.velvenex.rfefdelegados.model.MatchResponse
import com.velvenex.rfefdelegados.model.User
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.ApiStubServer

/**
 * Collects the text of every TextView, buttons included, depth first in child order; other views
 * add nothing.
 */
fun texts(v: View?): List<String> = when (v) {
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    is TextView -> listOf(v.text.toString())
    else -> emptyList()
}

/** Runs one RESTHelper request and returns what reached its callback: the data or the Throwable. */
fun <T> AppTest.answer(wait: Boolean = true, request: (Callback<T>) -> Unit): Any? {
    // out stays null until the callback runs, so a success that delivers null looks like no answer
    // and the wait fails.
    var out: Any? = null
    request(object : Callback<T> {
        override fun onSuccess(data: T) { out = data }
        override fun onError(throwable: Throwable) { out = throwable }
    })
    // With wait false, the result is null unless the callback already ran during request.
    if (wait) waitUntil { out != null }
    return out
}

/**
 * The password is the name plus "123", e.g. "delegado" gives "delegado123".
 */
fun AppTest.logIn(name: String): User =
    (answer<LoginResponse> { RESTHelper.getInstance().login(name, name + "123", it) } as LoginResponse).usuario!!

/** Taps with [send] while the server has forgotten the session, so that the request fails and its error shows. */
fun AppTest.failWithLostSession(send: () -> Unit) {
    val id = RESTHelper.getInstance().session!!.usuario!!.idSesion!!
    // The session is put back only after the error shows; if it never shows, waitUntil fails first
    // and the session stays removed.
    val name = AppTest.server.sessions.remove(id)!!
    send()
    waitUntil { dialogTexts().any { "Sesión no válida" in it } }
    AppTest.server.sessions[id] = name
}

/** Turns the device, goes back to the screen shown before, whose kept view model shows its error again, and taps retry. */
fun <A : Activity> rotateBackAndRetry(controller: ActivityController<A>): A {
    val activity = controller.recreate().get()
    activity.onBackPressed()
    shadowOf(Looper.getMainLooper()).idle()
    // The retry button is found by its text, whichever action slot it sits in.
    val buttons = dialog()!!.let { d -> WhichButton.values().map { d.getActionButton(it) } }
    buttons.first { it.text == activity.getString(R.string.retry) }.performClick()
    return activity
}

/**
 * Starts the stand-in server once, before the first application is created, and points the app's
 * base URLs at it. Puts back the shared RESTHelper's session and line-up data that a test replaces.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        lateinit var server: ApiStubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The companion is shared by every subclass, so @BeforeClass runs per class but the
            // server starts once.
            if (!::server.isInitialized) {
                // Port 0 lets the system pick a free port.
                server = ApiStubServer.start(0)
                System.setProperty("rfef.api.host", "http://127.0.0.1:${server.port()}")
            }
        }
    }

    private var kept: Pair<LoginResponse?, MatchResponse?> = null to null
    /**
     * RESTHelper is a singleton whose state outlives each test, so it is saved before and restored
     * after.
     */
    @Before fun keep() { RESTHelper.getInstance().run { kept = session to matchResponse } }
    @After fun putBack() { RESTHelper.getInstance().run { session = kept.first; matchResponse = kept.second } }

    val app: RFEFApplication get() = RuntimeEnvironment.getApplication() as RFEFApplication

    /** Runs the main looper until the condition holds, while the network threads answer. */
    fun waitUntil(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One last idle and check, so a condition met only on the final pass still counts.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("condition not met in ${seconds}s", condition())
    }

    /** Starts the activity the manifest names as the launcher, as Android does. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // FLAG_ACTIVITY_NEW_TASK matches how the launcher starts the app.
        return Robolectric.buildActivity(type, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()
    }
}
