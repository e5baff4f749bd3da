/*
 * Exposes error texts as static properties resolved from resources through the application
 * instance.
 */
package com.velvenex.rfefdelegados.helpers

import com.velvenex.rfefdelegados.R
import com.velvenex.rfefdelegados.RFEFApplication

class ErrorStrings {
    companion object {
        /**
         * Nothing is cached; each read calls getString again. RFEFApplication.application must be
         * set before the first access.
         */
        val matchError: String
            get() = RFEFApplication.application.getString(R.string.partido_error)
        val addUserDefaultError: String
            get() = RFEFApplication.application.getString(R.string.ispot_add_user_default_error)
        val authorizeError: String
            get() = RFEFApplication.application.getString(R.string.autorizar_error)
    }
}
