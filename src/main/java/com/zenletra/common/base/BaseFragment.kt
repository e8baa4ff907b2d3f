/*
 * Fragment base that tracks whether its view is torn down and memoizes findViewById results by id.
 * onDestroyView sets the flag and empties the cache, so lookups after a new view is created search
 * that view rather than returning views from the old one.
 */
package com.zenletra.common.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import java.util.HashMap

open class BaseFragment : Fragment() {

    private var viewDestroyed: Boolean = false
    private var viewCache: HashMap<Int, View>? = null

    fun isViewDestroyed(): Boolean {
        return viewDestroyed
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewDestroyed = false
    }

    override fun onDestroyView() {
        viewDestroyed = true
        super.onDestroyView()
        clearViewCache()
    }

    open fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![id]
        if (v == null) {
            // Without a view nothing is looked up or cached, and null is returned.
            val view = view ?: return null
            v = view.findViewById(id)
            viewCache!![id] = v
        }

        return v
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }
}
