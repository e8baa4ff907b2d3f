/*
 * Extension helpers that pick the call suited to the API level for color lookup and HTML parsing.
 * From M, colors resolve with a null theme. From N, HTML parses with flag 0. Older devices use the
 * single-argument forms.
 */
package com.zenletra.fish

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.Html
import android.text.Spanned

fun Resources.getColorCompat(id: Int):Int{
    return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getColor(id, null)
    else getColor(id)
}
fun Context.getColorCompat(id: Int):Int{
    return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resources.getColor(id, null)
    else resources.getColor(id)
}

fun Context.fromHtmlCompat(source: String):Spanned{
    return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(source, 0)
    else Html.fromHtml(source)
}
