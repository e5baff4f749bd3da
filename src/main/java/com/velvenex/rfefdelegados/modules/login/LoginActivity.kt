/*
 * Runs the login screen: it sends credentials to LoginViewModel and reacts to each state that
 * loginResult emits, showing a loading dialog, moving on to MainActivity after success, or showing
 * a toast on error. On creation, saved auto-login credentials start a login at once, while a tap
 * on the button starts a manual login that, if it succeeds, offers to save the typed credentials.
 * Between onStart and onStop a local broadcast named "showUpdateDialog" sets updateRequired and
 * shows an update dialog, and onResume shows it again while that flag is set.
 */
package com.velvenex.rfefdelegados.modules.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Window
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.helpers.MatchDialogs
import com.velvenex.rfefdelegados.helpers.getPreferences
import com.velvenex.rfefdelegados.helpers.showToast
import com.velvenex.rfefdelegados.helpers.showToastMessage
import com.velvenex.rfefdelegados.helpers.network.Resource
import com.velvenex.rfefdelegados.model.LoginResponse
import com.velvenex.rfefdelegados.modules.BaseActivity
import com.velvenex.rfefdelegados.modules.main.MainActivity
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    // True only after a button tap with both fields filled, and cleared again on ERROR. It decides
    // whether SUCCESS asks to save the credentials and whether the receiver may show the update
    // dialog.
    private var isLoggingIn    = false
    // Set by the receiver and never cleared here, so every later onResume shows the update dialog
    // again.
    private var updateRequired = false

    private val viewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    private val stateObserver = Observer<Resource<LoginResponse>> { resource ->
        when (resource.status) {
            Resource.Status.LOADING -> {
                // The loading dialog is only shown while the activity is not destroyed.
                if (!isDestroyed) {
                    MatchDialogs.instance.showLoading(this, isLoading = true)
                }
            }
            Resource.Status.SUCCESS -> {
                MatchDialogs.instance.showLoading(this, isLoading = false)
                // An auto-login leaves isLoggingIn false, so it goes straight to main without
                // asking again.
                if (isLoggingIn) {
                    MatchDialogs.instance.showAlert(this, resources.getString(R.string.title_aler_session), resources.getString(R.string.desc_aler_session), R.drawable.logo_white, resources.getString(R.string.yes), {
                        // Both answers navigate. Only "yes" first stores the fields under the keys
                        // setupLogin reads on the next launch, using apply, which writes
                        // asynchronously.
                        with(getPreferences().edit()) {
                            putBoolean("autoLogin", true)
                            putString("usuario", editUsuario.text.toString())
                            putString("contraseña", editPassword.text.toString())
                            apply()
                        }
                        navigateToMain()
                    }, resources.getString(R.string.no), { navigateToMain() })
                } else {
                    navigateToMain()
                }
            }
            Resource.Status.ERROR -> {
                // Resetting the flag lets a later update broadcast show its dialog and makes the
                // next success count as manual only after another tap.
                isLoggingIn = false
                MatchDialogs.instance.showLoading(this, isLoading = false)
                // Falls back to the default string when either the error or its message is null.
                showToastMessage(resource.error?.getMessage() ?: getString(R.string.login_default_error))
            }
        }
    }

    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Keeps the flag change and the dialog on the main thread.
            runOnUiThread {
                updateRequired = true

                if (!isLoggingIn) {
                    showUpdateDialog()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_login)

        // The observer is registered before setupLogin, which may start an auto-login immediately.
        viewModel.loginResult.observe(this, stateObserver)

        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // If the package lookup fails, the version label is left empty.
            txtVersion.text = String.format(getString(R.string.app_name_with_version), packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            txtVersion.text = ""
        }

        setupLogin()
    }

    override fun onStart() {
        super.onStart()
        // Broadcasts sent while the activity is stopped are not received. Ones received earlier
        // are replayed by the check in onResume.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, IntentFilter("showUpdateDialog"))
    }

    override fun onResume() {
        super.onResume()

        if (updateRequired) {
            showUpdateDialog()
        }
    }

    private fun setupLogin() {
        // Auto-login needs the flag and a stored user, and then both values must be non-blank. For
        // example, autoLogin true with a stored user of " " starts no request.
        if (getPreferences().getBoolean("autoLogin", false)
                && getPreferences().getString("usuario", null) != null) {
            val usuario = getPreferences().getString("usuario", null)
            val password = getPreferences().getString("contraseña", null)

            if (usuario != null && usuario.isNotBlank()
                    && password != null && password.isNotBlank()) {
                viewModel.login(usuario, password)
            }
        }

        btnEntrar.setOnClickListener {
            // isNotEmpty lets whitespace-only input through, unlike the isNotBlank check on the
            // auto-login path.
            if (editUsuario.text.toString().isNotEmpty() && editPassword.text.toString().isNotEmpty()) {
                isLoggingIn = true

                viewModel.login(editUsuario.text.toString(), editPassword.text.toString())
            } else {
                showToast(R.string.login_fill_params_error)
            }
        }
    }

    override fun onPause() {
        // onPause, onDestroy, onStop and onBackPressed each hide the loading dialog.
        MatchDialogs.instance.showLoading(this, isLoading = false)
        super.onPause()
    }

    override fun onDestroy() {
        MatchDialogs.instance.showLoading(this, isLoading = false)
        super.onDestroy()
    }

    override fun onStop() {
        MatchDialogs.instance.showLoading(this, isLoading = false)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver)
        super.onStop()
    }

    override fun onBackPressed() {
        MatchDialogs.instance.showLoading(this, isLoading = false)
        // Back sends the task to the background instead of finishing the login screen.
        moveTaskToBack(true)
    }

    private fun showUpdateDialog() {
        runOnUiThread {
            MatchDialogs.instance.showAlert(this,
                    R.string.update_required_title,
                    R.string.update_required_description,
                    R.drawable.ic_football, R.string.update, {
                // The store link is built from this app's own packageName.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                startActivity(intent)
            })
        }
    }

    fun navigateToMain() {
        val intent = Intent(this@LoginActivity, MainActivity::class.java)
        val options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageView24, "logo")
        startActivity(intent, options.toBundle())

        finish()
    }
}
