/*
 * Checks that the launcher entry in the manifest opens LoginActivity with the user and password
 * fields and the enter button in its layout.
 */
package com.velvenex.rfefdelegados

import android.widget.Button
import android.widget.EditText
import com.velvenex.rfefdelegados.modules.login.LoginActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LaunchTest : AppTest() {
    @Test
    fun launcherOpensLoginScreenWithItsFields() {
        val activity = launch()
        assertTrue(activity is LoginActivity)
        assertNotNull(activity.findViewById<EditText>(R.id.editUsuario))
        assertNotNull(activity.findViewById<EditText>(R.id.editPassword))
        assertNotNull(activity.findViewById<Button>(R.id.btnEntrar))
    }
}
