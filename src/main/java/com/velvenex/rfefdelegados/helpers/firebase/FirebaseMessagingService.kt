/*
 * Handles push messaging for the app: it sends a changed registration token to the server, and it
 * turns incoming messages that carry a notification body into a local notification that opens
 * MainActivity. onNewToken goes through sendTokenIfChanged to sendRegistrationToServer, and
 * onMessageReceived goes to sendNotification. The token saved in preferences under
 * "registeredFirebaseToken" decides whether a token is sent.
 */
package com.velvenex.rfefdelegados.helpers.firebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.RemoteMessage
import com.velvenex.rfefdelegados.helpers.getPreferences
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.helpers.network.VoidCallback
import com.velvenex.rfefdelegados.modules.main.MainActivity

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    private val TAG = com.google.firebase.messaging.FirebaseMessagingService::class.java.simpleName
    /**
     * Fixed id, so each new notification replaces the one still on screen instead of stacking.
     */
    private val notificationId = 0xFC0001
    private val pendingIntentRequestCode = 0xFC0002

    private fun sendTokenIfChanged(token: String) {
        // Nothing saved yet gives null, which never equals the non-null token, so the first token
        // is always sent.
        val savedToken = getPreferences().getString("registeredFirebaseToken", null)
        val tokenChanged = token != savedToken
        if (tokenChanged) {
            sendRegistrationToServer(token)
        }
    }

    private fun sendRegistrationToServer(token: String) {
        val editor = getPreferences().edit()
        // The flag is written at once, before the request has any result, so it stays true even
        // when registration fails.
        editor.putBoolean("iSpotAlreadySent", true)
        editor.apply()
        RESTHelper.getInstance().registerPushToken(object : VoidCallback {
            override fun onSuccess() {
                // The token is remembered only on success. On error nothing is stored, so the same
                // token is sent again the next time onNewToken delivers it.
                editor.putString("registeredFirebaseToken", token)
                editor.apply()
            }

            override fun onError(throwable: Throwable) {}
        }, token)
    }

    private fun sendNotification(body: String) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this intent fire once, and CLEAR_TOP reuses an existing MainActivity
        // by clearing the activities above it.
        val pendingIntent = PendingIntent.getActivity(
            this,
            pendingIntentRequestCode,
            intent,
            PendingIntent.FLAG_ONE_SHOT
        )
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this)
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "Received message from " + remoteMessage.from)
        // Data-only messages are only logged; just a non-null notification body leads to a local
        // notification.
        if (remoteMessage.data.isNotEmpty())
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
        val body = remoteMessage.notification?.body
        Log.d(TAG, "Message notification body: " + body)
        body?.let {
            sendNotification(it)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        sendTokenIfChanged(token)
    }

}
