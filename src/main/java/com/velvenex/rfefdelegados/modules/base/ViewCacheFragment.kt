/*
 * Base fragment that caches view lookups by id in a map created on first lookup and emptied in
 * onDestroyView, so a new view hierarchy is searched afresh; every onResume calls the subclass's
 * onFragmentVisible.
 */
package com.velvenex.rfefdelegados.modules.base

import android.view.View
import androidx.fragment.app.Fragment
import java.util.HashMap

abstract class ViewCacheFragment : Fragment() {

    private var viewCache: HashMap<Int, View>? = null

    abstract fun onFragmentVisible()

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!![id]
        if (view == null) {
            // With no view or no matching id, returns null and caches nothing, so a later call
            // searches again.
            view = this.view?.findViewById<View>(id) ?: return null
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        onFragmentVisible()
    }
}
