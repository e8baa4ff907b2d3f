package com.zenletra.fish.products

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.stub.Backend
import com.zenletra.stub.ProductRoutes

/** The stand-in's catalogue. */
fun Backend.catalogue() = extras["products"] as ProductRoutes.Catalogue

fun ProductRoutes.Catalogue.named(name: String) = products.values.first { it.name == name }

/** Lays the list out on a tall screen so every row has a view, and returns the row at position. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Lays the list out in a short window and scrolls to its last row, as a finger would. */
fun RecyclerView.scrollToEnd() {
    fun lay() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 200)
    }
    lay()
    scrollToPosition(count() - 1)
    lay()
}

fun RecyclerView.count() = adapter?.itemCount ?: 0
