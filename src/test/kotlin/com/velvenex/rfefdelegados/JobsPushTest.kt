/*
 * Tests of the Firebase messaging service: registering a new token with the server and posting a
 * notification for an incoming message. A token counts as registered once the server has accepted
 * it and the app has stored it in preferences under registeredFirebaseToken. Sending the same
 * token again adds nothing on the server, and a failed start-up token request leaves the stored
 * token as it was.
 */
package com.velvenex.rfefdelegados

import android.app.Notification
import android.app.NotificationManager
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.RemoteMessage
import com.velvenex.rfefdelegados.helpers.firebase.FirebaseMessagingService
import com.velvenex.rfefdelegados.helpers.getPreferences
import com.velvenex.rfefdelegados.modules.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class JobsPushTest : AppTest() {
    /**
     * A getter, so each use builds and creates a new service.
     */
    private val service get() = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()

    @Test
    fun newTokenIsSentOnceAndStoredAfterTheServerAcceptsIt() {
        // nanoTime makes the token new on every run, since the server is shared by all test
        // classes.
        val token = "token-" + System.nanoTime()
        service.onNewToken(token)
        waitUntil { app.getPreferences().getString("registeredFirebaseToken", null) == token }
        // Removing the entry both checks its value and clears it, so the next check can see
        // whether the same token is sent again.
        assertEquals("YOUR_ISPOT_APP_ID/android", server.pushTokens.remove(token))
        service.onNewToken(token)
        Thread.sleep(300)
        // Idles the looper once so that any second request would have reached the server.
        waitUntil { true }
        assertFalse(server.pushTokens.containsKey(token))
        // a token request that failed at start, offline for example, registers nothing
        RFEFApplication.TokenListener<InstanceIdResult>(app, app.getPreferences().edit()).onComplete(Tasks.forException(Exception("offline")))
        assertEquals(token, app.getPreferences().getString("registeredFirebaseToken", null))
    }

    @Test
    fun messageWithBodyPostsNotificationThatOpensMainScreen() {
        service.onMessageReceived(RemoteMessage("rfef", mapOf("partido" to "P1"), "Convocatoria publicada"))
        val manager = app.getSystemService(NotificationManager::class.java)
        // single() fails unless exactly one notification was posted.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Convocatoria publicada", posted.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString())
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }
}
