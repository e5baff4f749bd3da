package com.velvenex.rfefdelegados.model

import android.os.Build
import android.text.Html
import java.util.Locale

fun String.stripHtml(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        // "&amp;" is turned into "&" before parsing, so double-escaped entities such as
        // "&amp;quot;" decode fully.
        Html.fromHtml(this.replace("&amp;", "&"), Html.FROM_HTML_MODE_LEGACY).toString()
    else
        Html.fromHtml(this.replace("&amp;", "&")).toString()
}

fun String.formatPlayerName(): String =
    this.split(' ')
        .joinToString(separator = " ") {
            // Tokens with a dot or apostrophe keep their case apart from the first letter, so
            // initials and names like O'Neil survive.
            if (it.contains(".") || it.contains("'")) it.capitalize()
            else it.lowercase(Locale.getDefault()).capitalize()
        }
