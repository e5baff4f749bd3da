/*
 * Opens an HTTP GET on a background thread and hands a buffered response stream to subclasses, or
 * null when the request fails.
 */
package com.velvenex.rfefdelegados.download

import android.os.AsyncTask
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Obtiene [InputStream] desde una URL.
 *
 */

open class InputStreamTask : AsyncTask<String, Void, InputStream?>() {

    /**
     * Only urls[0] is used; a non-200 status or an IOException yields null.
     */
    protected fun openStream(vararg urls: String): InputStream? {
        return try {
            val conn = URL(urls[0]).openConnection() as HttpURLConnection
            if (conn.responseCode == HttpURLConnection.HTTP_OK)
                BufferedInputStream(conn.inputStream)
            else null
        } catch (e: IOException) {
            null
        }

    }

    override fun doInBackground(vararg params: String): InputStream? {
        return openStream(*params)
    }

}
