package com.zenletra.fish

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View

/**
 * Colour and drawable lookups from a context, a view's context or resources, through the
 * ResourceUtil.kt extensions.
 */
object ColorResolver {
    fun getColor(context: Context, id: Int): Int = context.getColorCompat(id)

    fun getColor(resources: Resources, id: Int): Int = resources.getColorCompat(id)

    fun getColor(view: View, id: Int): Int = view.context.getColorCompat(id)

    // The other names callers use for getColor.
    fun resolve(context: Context, id: Int) = getColor(context, id)
    fun resolve(resources: Resources, id: Int) = getColor(resources, id)
    fun resolve(view: View, id: Int) = getColor(view, id)
    fun resolveColor(context: Context, id: Int) = getColor(context, id)
    fun resolveColor(view: View, id: Int) = getColor(view, id)

    fun getDrawable(resources: Resources, id: Int): Drawable {
        // API 21 added getDrawable(id, theme); the single-argument form is deprecated there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) resources.getDrawable(id, null)
        else resources.getDrawable(id)
    }
}
