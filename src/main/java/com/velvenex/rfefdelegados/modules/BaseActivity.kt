/*
 * Base for activities that wraps its context for ViewPump inflation, looks views up by id through
 * a per-activity map, and records whether it sits between onResume and onPause.
 */
package com.velvenex.rfefdelegados.modules

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.util.HashMap

/**
 * Base activity that caches findViewById lookups and tracks whether it is resumed.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Created on the first findViewCached call and never cleared, so entries last as long as the
     * activity.
     */
    private var viewCache: HashMap<Int,View?>? = null
    /**
     * Starts true, so isResumedFlag reports true even before the first onResume.
     */
    private var resumed: Boolean = true

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    private val websiteClickListener = View.OnClickListener {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("http://www.studio.example")
        startActivity(intent)
    }

    open fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var result = viewCache!!.get(id)
        // A null lookup counts as a miss, so an id with no view is searched again on every call.
        if (result == null) {
            result = findViewById(id)
            viewCache!!.set(id, result)
        }
        return result
    }

    fun isResumedFlag(): Boolean {
        return resumed
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }
}
