/*
 * Adds Context helpers for the app's private preferences and for custom Toasty toasts. The three
 * toast helpers pass identical styling: white text, the same numeric duration and the same flags.
 * They differ only in where the text and background colour come from.
 */
package com.velvenex.rfefdelegados.helpers

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.velvenex.rfefdelegados.R
import es.dmoral.toasty.Toasty

/**
 * The file is named after the package, so every caller shares one private store.
 */
fun Context.getPreferences(): SharedPreferences =
    getSharedPreferences(packageName, Context.MODE_PRIVATE)

/**
 * Resolves the text from a string resource over a fixed red background; the icon defaults to a
 * warning drawable.
 */
fun Context.showToast(messageRes: Int, icon: Int = R.drawable.ic_toasty_warning) {
    Toasty.custom(
        this,
        getString(messageRes),
        getDrawable(icon),
        ContextCompat.getColor(this, R.color.red),
        Color.WHITE,
        2,
        false,
        true
    ).show()
}

/**
 * Like showToast, but the background comes from colorRes and no icon is defaulted.
 */
fun Context.showColoredToast(messageRes: Int, colorRes: Int, icon: Int) {
    Toasty.custom(
        this,
        getString(messageRes),
        getDrawable(icon),
        ContextCompat.getColor(this, colorRes),
        Color.WHITE,
        2,
        false,
        true
    ).show()
}

/**
 * Takes literal text rather than a resource, keeping the red background and the warning default.
 */
fun Context.showToastMessage(message: String, icon: Int = R.drawable.ic_toasty_warning) {
    Toasty.custom(
        this,
        message,
        getDrawable(icon),
        ContextCompat.getColor(this, R.color.red),
        Color.WHITE,
        2,
        false,
        true
    ).show()
}
