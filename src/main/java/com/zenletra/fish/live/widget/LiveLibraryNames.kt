package com.zenletra.fish.live.widget

import androidx.recyclerview.widget.LinearLayoutManager

// RecyclerView layout manager members under the short names the room overlay calls them by.

/** Position of the last item on screen. */
fun LinearLayoutManager.p() = findLastVisibleItemPosition()

/** Items in the list. */
fun LinearLayoutManager.E() = itemCount

/** Lays the list out from its end, as a chat is. */
fun LinearLayoutManager.a(stackFromEnd: Boolean) = setStackFromEnd(stackFromEnd)
