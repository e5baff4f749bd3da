/*
 * Boots the app process: it stores itself for static access, starts crash reporting, installs a
 * default font for inflated views, conditionally re-registers the push token, and asks the server
 * whether a newer build exists. Token registration runs in two async hops: the instance-id task
 * completes in TokenListener, which calls the server, and its TokenSaveCallback then writes the
 * accepted token through the editor opened in onCreate. The update check runs alongside and, on a
 * positive answer, sends a local broadcast that a listener can use to show a dialog.
 */
package com.velvenex.rfefdelegados

import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.velvenex.rfefdelegados.helpers.getPreferences
import com.velvenex.rfefdelegados.helpers.network.Callback
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.helpers.network.VoidCallback
import io.fabric.sdk.android.Fabric
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

/**
 * Application class
 */

class RFEFApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        // Must run first so the application getter works for anything started below; before this
        // it throws.
        instance = this

        Fabric.with(this, Crashlytics.Builder().build())

        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath(getString(R.string.default_font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build())

        // The editor is opened here but only committed later by TokenSaveCallback, after the
        // server accepts a token.
        val editor = getPreferences().edit()
        val iSpotAlreadySent = getPreferences().getBoolean("iSpotAlreadySent", false)

        // The flag defaults to false, so with no stored flag no token request is made.
        if (iSpotAlreadySent) {
            val instance = FirebaseInstanceId.getInstance()
            instance.instanceId.addOnCompleteListener(TokenListener<InstanceIdResult>(this@RFEFApplication, editor))
        }


        //Check for new version
        val versionCode: Int
        // From P on, versionCode is deprecated; longVersionCode is read and cut to Int, which
        // keeps any code below 2^31 unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            @Suppress("DEPRECATION")
            versionCode = packageInfo.versionCode
        } else {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            versionCode = packageInfo.longVersionCode.toInt()
        }
        val callback = object : Callback<Boolean> {
            override fun onSuccess(value: Boolean) {
                handleUpdate(value)
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                Log.e("error", throwable.localizedMessage ?: throwable.toString())
            }

            internal fun handleUpdate(available: Boolean) {
                if (available) {
                    // Handler() binds to the main looper because onCreate runs on the main thread;
                    // the broadcast fires 5000 ms later.
                    Handler().postDelayed({
                        LocalBroadcastManager.getInstance(this@RFEFApplication).sendBroadcast(Intent("showUpdateDialog"))
                    }, 5000)
                }
            }
        }

        RESTHelper.getInstance().checkUpdateAvailable(versionCode, callback)


    }

    class TokenListener<TResult> internal constructor(private val application: RFEFApplication, private val editor: SharedPreferences.Editor) : OnCompleteListener<InstanceIdResult> {

        override fun onComplete(task: Task<InstanceIdResult>) {
            // task.result throws if the task failed, so a failed token request, for example offline
            // at start, skips registration and the next launch tries again.
            if (!task.isSuccessful) return
            val instanceIdResult = task.result
            if (instanceIdResult != null) {
                // Comparing with the last token the server accepted avoids re-sending an unchanged
                // token on every launch.
                val savedToken = application.getPreferences().getString("registeredFirebaseToken", null)

                if (instanceIdResult.token != savedToken) {
                    val callback = TokenSaveCallback(instanceIdResult, this)
                    RESTHelper.getInstance().registerPushToken(callback, instanceIdResult.token)
                }
            }
        }

        class TokenSaveCallback internal constructor(private val instanceIdResult: InstanceIdResult, private val tokenListener: TokenListener<*>) : VoidCallback {

            /**
             * Saving only here means the stored token always reflects a successful registration.
             */
            override fun onSuccess() {
                tokenListener.editor.putString("registeredFirebaseToken", instanceIdResult.token)
                tokenListener.editor.apply()
            }

            /**
             * Nothing is saved on failure, so the differing token is sent again on the next
             * launch.
             */
            override fun onError(throwable: Throwable) {

            }
        }
    }

    companion object {

        //to get application context
        /**
         * @return application instance
         */
        private var instance: Application? = null
        /**
         * Throws UninitializedPropertyAccessException if read before onCreate has run.
         */
        val application: Application
            get() = instance ?: throw kotlin.UninitializedPropertyAccessException("mInstance")
    }

}
