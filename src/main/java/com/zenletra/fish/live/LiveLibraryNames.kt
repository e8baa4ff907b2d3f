/*
 * Extensions that turn the count into text for TextStyler.styled; highlight is styleCount under
 * another name.
 */
package com.zenletra.fish.live

import com.zenletra.fish.util.TextStyler

/** "已添加3件商品" with the count coloured. */
fun TextStyler.styleCount(prefix: String, count: Int, suffix: String, color: Int) =
        styled(prefix, count.toString(), suffix, color)

fun TextStyler.highlight(prefix: String, count: Int, suffix: String, color: Int) = styleCount(prefix, count, suffix, color)
