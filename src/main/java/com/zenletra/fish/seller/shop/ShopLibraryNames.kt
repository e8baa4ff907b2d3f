package com.zenletra.fish.seller.shop

import androidx.recyclerview.widget.GridLayoutManager

// GridLayoutManager calls under the short names ShopHomeActivity uses.

fun GridLayoutManager.p() = findLastVisibleItemPosition()

fun GridLayoutManager.y() = childCount

fun GridLayoutManager.E() = itemCount
