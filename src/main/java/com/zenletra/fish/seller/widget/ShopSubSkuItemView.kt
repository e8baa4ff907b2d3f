/*
 * Builds one row of a SKU value editor: a text field plus an operate icon that shows add on the
 * first row and remove on the others, reporting add, remove or text changes to a single
 * SkuItemListener. The row stores no text of its own; getText and setText read and write the
 * EditText directly.
 */
package com.zenletra.fish.seller.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.zenletra.fish.R

/**
 * isFirstValue is a constructor argument rather than an XML attribute, so the row has to be
 * created from code; it fixes both the icon and which listener method a click calls.
 */
class ShopSubSkuItemView(context: Context, private val isFirstValue : Boolean, attributes: AttributeSet?) : LinearLayout(context, attributes), View.OnClickListener {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_shop_sub_sku_item_view, this)

        initView()
    }

    fun initView(){
        findViewById<ImageView>(R.id.iv_operate).setOnClickListener(this)
        if (isFirstValue) {
            findViewById<ImageView>(R.id.iv_operate).setImageResource(R.drawable.ic_sku_add)
        }else {
            findViewById<ImageView>(R.id.iv_operate).setImageResource(R.drawable.ic_sku_remove)
        }
        findViewById<EditText>(R.id.ed_sku_value).addTextChangedListener( object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Fires on every edit, including text set through setText, and reaches the listener
            // only if one is already set.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                listener?.onValueChanged()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<ImageView>(R.id.iv_operate) -> {
                if (isFirstValue) {
                    //第一个属性点击是加号
                    listener?.onAddClick()
                }else {
                    //其他属性项点击是减号
                    listener?.onRemoveClick()
                }
            }
        }
    }

    val text: String? @JvmName("textValue") get() = getText()

    fun getText(): String? {
        return findViewById<EditText>(R.id.ed_sku_value).text?.toString()
    }

    fun setText(value:String){
        findViewById<EditText>(R.id.ed_sku_value).setText(value)
    }

    interface SkuItemListener {
        fun onAddClick()
        fun onRemoveClick()
        fun onValueChanged()
    }

    private var listener : SkuItemListener ?=null
    fun setOnItemChangeListener(listener: SkuItemListener?){
        this.listener=listener
    }
}
