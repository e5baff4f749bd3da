/*
 * Builds the main screen around a side drawer. setupMainScreen attaches an action-bar toggle and a
 * custom listener to the drawer layout, fills the drawer header from the REST session, and wires
 * the warning, logout and version views. While the left drawer slides, the listener shrinks and
 * shifts the content card and scales and fades the navigation view. On close it restores the card
 * size recorded after first layout. Every view is looked up by id on each use, so setupMainScreen
 * must run after a layout holding those ids is set.
 */
package com.velvenex.rfefdelegados.modules.main

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityOptionsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.navigation.NavigationView
import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.Resources2
import com.velvenex.rfefdelegados.helpers.ImageLoader
import com.velvenex.rfefdelegados.helpers.getPreferences
import com.velvenex.rfefdelegados.helpers.network.RESTHelper
import com.velvenex.rfefdelegados.modules.BaseActivity
import com.velvenex.rfefdelegados.modules.login.LoginActivity
import kotlin.math.max

@SuppressLint("Registered")
open class MainDrawerActivity : BaseActivity() {

    private val viewModel: MainViewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }

    /**
     * Created in setupMainScreen; it stays null until that call.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null

    /**
     * Set in setupMainScreen to the toolbar logout and help image views, so they are null before
     * that call.
     */
    var logOutButtonMain: View? = null
    var helpButtonMain: View? = null
    /**
     * Full size of the content card, captured in a post after layout; 0 means not yet measured,
     * and onDrawerClosed then skips the restore.
     */
    var contentHeight = 0
    var contentWidth = 0

    //Para el menu desplegable
    private val drawerListener = object : DrawerLayout.SimpleDrawerListener() {
        // Recomputed on each slide as max(1.5 - offset, 1): offset 0 gives 1.5, 0.25 gives 1.25,
        // and 0.5 or more gives 1.0.
        private var scale = 0f//Escala entre 1.0-1.5

        override fun onDrawerStateChanged(newState: Int) {
            // Do nothing
        }

        // When fully open, the card gets rounded corners and a gray tint; getColor with a theme
        // argument exists only from API 23, hence the split.
        override fun onDrawerOpened(drawerView: View) {
            val content = findViewById<CardView>(Resources2.Id.content)
            content.radius = 35f
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                findViewById<CardView>(Resources2.Id.content).setCardBackgroundColor(resources.getColor(R.color.transAlmostGray, null))
            } else {
                findViewById<CardView>(Resources2.Id.content).setCardBackgroundColor(resources.getColor(R.color.transAlmostGray))
            }
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            scale = max(1.5f - slideOffset, 1f)


            // Only slides of the left navigation view move the content.
            if (drawerView.id == findViewById<NavigationView>(Resources2.Id.leftNavigationView).id) {
                // The card's left edge follows the drawer's right edge: a 300 px drawer at offset
                // 0.5 puts it at x = 150.
                findViewById<CardView>(Resources2.Id.content).x = findViewById<NavigationView>(Resources2.Id.leftNavigationView).width * slideOffset

                val params = findViewById<CardView>(Resources2.Id.content).layoutParams as DrawerLayout.LayoutParams

                // The card shrinks by up to 55% of the layout height, and the equal margins keep
                // it centred: height 2000 at offset 1 gives 900 with 550 above and below, and at
                // 0.5 gives 1450 with 275 each.
                params.height = findViewById<DrawerLayout>(Resources2.Id.drawerLayout).height - (findViewById<DrawerLayout>(Resources2.Id.drawerLayout).height * slideOffset * .55f).toInt()
                params.topMargin = (findViewById<DrawerLayout>(Resources2.Id.drawerLayout).height - params.height) / 2
                params.bottomMargin = (findViewById<DrawerLayout>(Resources2.Id.drawerLayout).height - params.height) / 2
                params.width = findViewById<DrawerLayout>(Resources2.Id.drawerLayout).width - (findViewById<DrawerLayout>(Resources2.Id.drawerLayout).width * slideOffset * .55f).toInt()
                findViewById<CardView>(Resources2.Id.content).layoutParams = params


                // The drawer scales down toward 1.0 as it opens, while alpha rises from 0.1 with
                // the offset.
                findViewById<NavigationView>(Resources2.Id.leftNavigationView).scaleX = scale
                findViewById<NavigationView>(Resources2.Id.leftNavigationView).scaleY = scale
                findViewById<NavigationView>(Resources2.Id.leftNavigationView).alpha = (slideOffset + 0.1f)
            }
        }

        // Undoes the open state: unlocks the drawer, squares the corners, clears the tint and puts
        // back the measured size.
        override fun onDrawerClosed(drawerView: View) {
            findViewById<DrawerLayout>(Resources2.Id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, findViewById<NavigationView>(Resources2.Id.leftNavigationView))
            findViewById<CardView>(Resources2.Id.content).radius = 0f
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                findViewById<CardView>(Resources2.Id.content).setCardBackgroundColor(resources.getColor(R.color.transparent, null))
            } else {
                findViewById<CardView>(Resources2.Id.content).setCardBackgroundColor(resources.getColor(R.color.transparent))
            }
            if (contentHeight != 0) {
                val params = findViewById<CardView>(Resources2.Id.content).layoutParams

                params.height = contentHeight
                params.width = contentWidth
                findViewById<CardView>(Resources2.Id.content).layoutParams = params
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun setupMainScreen() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // No toolbar is passed, and the two strings describe the open and closed states.
        drawerToggle = ActionBarDrawerToggle(this, findViewById(Resources2.Id.drawerLayout), null, R.string.drawer_opened, R.string.drawer_closed)
        if (drawerToggle != null) {
            // The toggle listens to the drawer so its indicator tracks the drawer state.
            findViewById<DrawerLayout>(Resources2.Id.drawerLayout).addDrawerListener(drawerToggle!!)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                findViewById<DrawerLayout>(Resources2.Id.drawerLayout).setScrimColor(resources.getColor(R.color.transparent, null))
            } else {
                findViewById<DrawerLayout>(Resources2.Id.drawerLayout).setScrimColor(resources.getColor(R.color.transparent))
            }
            findViewById<DrawerLayout>(Resources2.Id.drawerLayout).drawerElevation = 0f
            // syncState aligns the indicator with whether the drawer is currently open.
            drawerToggle!!.syncState()

            drawerToggle!!.isDrawerIndicatorEnabled = false
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(false)
            drawerToggle!!.isDrawerIndicatorEnabled = true
            findViewById<DrawerLayout>(Resources2.Id.drawerLayout).setScrimColor(Color.TRANSPARENT)
            // The custom listener is added after the toggle, so both receive every drawer event.
            findViewById<DrawerLayout>(Resources2.Id.drawerLayout).addDrawerListener(drawerListener)
            // The post runs after layout, when the card's measured size is known, since reading it
            // now could give 0.
            findViewById<CardView>(Resources2.Id.content).post {
                contentHeight = findViewById<CardView>(Resources2.Id.content).height
                contentWidth = findViewById<CardView>(Resources2.Id.content).width
            }
        }
        // The warning icon opens the left drawer programmatically.
        findViewById<ImageView>(Resources2.Id.warningButton).setOnClickListener {
            findViewById<DrawerLayout>(Resources2.Id.drawerLayout).openDrawer(findViewById<NavigationView>(Resources2.Id.leftNavigationView))
        }

        logOutButtonMain = findViewById<ImageView>(Resources2.Id.logOutButton)
        helpButtonMain = findViewById<ImageView>(Resources2.Id.helpButton)


        findViewById<ImageView>(Resources2.Id.logOutButton).setOnClickListener {
            // Logging out turns off auto-login and clears the stored user and password keys; apply
            // writes them asynchronously.
            val editor = this@MainDrawerActivity.getPreferences().edit()
            editor.putBoolean("autoLogin", false)
            editor.putString("usuario", null)
            editor.putString("contraseña", null)
            editor.apply()
            val intent = Intent(this@MainDrawerActivity, LoginActivity::class.java)
            // The toolbar logo is shared into LoginActivity under the transition name "logo", and
            // finish drops this screen so back does not return to it.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@MainDrawerActivity, findViewById<ImageView>(Resources2.Id.toolbarLogo), "logo")
            startActivity(intent, options.toBundle())
            finish()
        }

        //Rellena la cabecera del menu con los datos del usuario
        val session = RESTHelper.getInstance().session
        // Each header field is optional, and a null leaves that view as laid out.
        if (session != null) {
            val user = session.usuario
            if (user != null) {
                findViewById<TextView>(Resources2.Id.txtNombreLogin).text = user.nombreCompleto
            }
            val clubName = session.nombreClub
            if (clubName != null) {
                findViewById<TextView>(Resources2.Id.txtNomClub).text = clubName
            }
            val userImageUrl = session.urlUsuario
            if (userImageUrl != null) {
                // The photo is centre-cropped, with the default circle-cropped drawable as a
                // thumbnail while it loads.
                ImageLoader.with(this)
                        .load(userImageUrl)
                        .centerCrop()
                        .thumbnail(ImageLoader.with(this)
                                .load(R.drawable.default_player_circle)
                                .circleCrop())
                        .into(findViewById<ImageView>(Resources2.Id.imgUsuario))
            }
            val clubImageUrl = session.urlClub
            if (clubImageUrl != null) {
                ImageLoader.with(this)
                        .load(clubImageUrl)
                        .centerCrop()
                        .thumbnail(ImageLoader.with(this)
                                .load(R.drawable.default_player_circle)
                                .circleCrop())
                        .into(findViewById<ImageView>(Resources2.Id.imgClub))
            }
        }
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            // The version name fills the app_name_with_version format string, and a missing
            // package leaves the text empty.
            findViewById<TextView>(Resources2.Id.txtVersion).text = String.format(getString(R.string.app_name_with_version), pInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            findViewById<TextView>(Resources2.Id.txtVersion).text = ""
        }
    }
}
