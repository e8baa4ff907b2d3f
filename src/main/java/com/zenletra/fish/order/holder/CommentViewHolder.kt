/*
 * One row of an order-comment form, binding a CommentReq.Item to a product image, three rating
 * buttons and a text box. Both kinds of input are written straight back into the bound item: a tap
 * sets its type to 1, 2 or 3, and every text change sets its content. The item list therefore
 * holds the user's answers. bind must store the item before it touches any view, because the
 * views' listeners write through the item field.
 */
package com.zenletra.fish.order.holder

import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.CompatUtils
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.req.CommentReq
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.inflate2
import com.zenletra.fish.widget.SimpleTextWatcher

class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

    /**
     * The bound item, which every write goes through. It stays null until bind first receives a
     * non-null item.
     */
    private var item: CommentReq.Item? = null

    /**
     * Resolved once in init, because the same two colours are reused on every bind and every tap.
     */
    private var selectedColor: Int = 0
    private var normalColor: Int = 0

    init {
        val context = itemView.context
        selectedColor = CompatUtils.getColorCompat(context, R.color.wg_color_text_red)
        normalColor = CompatUtils.getColorCompat(context, R.color.wg_color_text_light)

        itemView.findViewById<TextView>(R.id.item_tv_good).setOnClickListener(this)
        itemView.findViewById<TextView>(R.id.item_tv_normal).setOnClickListener(this)
        itemView.findViewById<TextView>(R.id.item_tv_bad).setOnClickListener(this)
        // The watcher is registered once per holder, not once per bind. It therefore reads the
        // current item field at each change instead of holding on to one item.
        itemView.findViewById<EditText>(R.id.item_ed_comment).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                item?.let {
                    it.content = editable.toString()
                }
            }
        })
    }

    /**
     * Maps the three rating views to type codes 1, 2 and 3. A click on any other view is ignored.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.item_tv_good) {
            updateTypeSelection(1)
        } else if (view?.id == R.id.item_tv_normal) {
            updateTypeSelection(2)
        } else if (view?.id == R.id.item_tv_bad) {
            updateTypeSelection(3)
        }
    }

    fun bind(item: CommentReq.Item?) {
        if (item != null) {
            // Must come before updateTypeSelection and setText below. Otherwise the type write and
            // the text watcher would update the previously bound item instead of this one.
            this.item = item
            ImageLoader.loadUrl(
                itemView.context,
                ImageUrls.appendSuffix(item.cover, ImageUrls.suffix200),
                itemView.findViewById<ImageView>(R.id.item_iv_prod)
            )
            // Redraws the buttons for the stored type. Writing that type back into the item does
            // not change its value.
            updateTypeSelection(item.type)
            // setText fires afterTextChanged. This writes the same content back into the newly
            // bound item.
            itemView.findViewById<EditText>(R.id.item_ed_comment).setText(item.content)
        }
    }

    /**
     * Resets all three buttons to the normal colour and icon, then highlights only the one
     * matching type. A value outside 1 to 3, such as 0, leaves all three unselected.
     */
    private fun updateTypeSelection(type: Int) {
        item?.type = type
        itemView.findViewById<TextView>(R.id.item_tv_good).setTextColor(normalColor)
        itemView.findViewById<TextView>(R.id.item_tv_good)
            .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_good_nor, 0, 0, 0)
        itemView.findViewById<TextView>(R.id.item_tv_normal).setTextColor(normalColor)
        itemView.findViewById<TextView>(R.id.item_tv_normal)
            .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_normal_nor, 0, 0, 0)
        itemView.findViewById<TextView>(R.id.item_tv_bad).setTextColor(normalColor)
        itemView.findViewById<TextView>(R.id.item_tv_bad)
            .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_bad_nor, 0, 0, 0)

        when (type) {
            1 -> {
                itemView.findViewById<TextView>(R.id.item_tv_good).setTextColor(selectedColor)
                itemView.findViewById<TextView>(R.id.item_tv_good)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_good_sel, 0, 0, 0)
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.item_tv_normal).setTextColor(selectedColor)
                itemView.findViewById<TextView>(R.id.item_tv_normal)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_normal_sel, 0, 0, 0)
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.item_tv_bad).setTextColor(selectedColor)
                itemView.findViewById<TextView>(R.id.item_tv_bad)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_bad_sel, 0, 0, 0)
            }
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): CommentViewHolder {
            val view = parent.inflate2(R.layout.item_comment_order)
            return CommentViewHolder(view)
        }
    }
}
