/*
 * Lets a seller edit two product spec groups, each a name field plus a column of value rows, and
 * saves them as a draft map. restoreSkuInputs fills the screen from DraftManager and always leaves
 * at least one row per group. Edits in the names or rows call refreshNextButton, which rebuilds
 * the map through collectSkuValues. On Next, onClick collects first and validates second, because
 * validateSkus reads duplicate flags that only collectSkuValues sets. It then saves the map and
 * finishes.
 */
package com.zenletra.fish.seller.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.seller.widget.ShopSubSkuItemView

class PublishProdSkuActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set by collectSkuValues when group 1 holds the same non-empty value twice, and read by
     * validateSkus.
     */
    private var hasDuplicateSku1  = false
    private var hasDuplicateSku2  = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publich_prod_sku)
        initViews()

    }

    private fun initViews() {
        // The navigation view is cast to a nullable LinearLayout, while navigation_rl is cast to a
        // non-null RelativeLayout.
        setupNavigationBar(findViewById<View>(R.id.navigation) as LinearLayout?, findViewById<View>(R.id.navigation_rl) as RelativeLayout)
        findViewById<TextView>(R.id.navigation_title).setText("商品规格")
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.navigation_iv_line).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.shop_publish_sku_tv_next).setOnClickListener(this)

        // Runs before the text watchers below are attached, so filling the name fields from the
        // draft does not call refreshNextButton.
        restoreSkuInputs()

        findViewById<EditText>(R.id.ed_sku_name1).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshNextButton()
            }
        })
        findViewById<EditText>(R.id.ed_sku_name2).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshNextButton()
            }
        })
    }

    override fun onClick(v: View?) {
        // Views are matched by identity against fresh lookups, so any other clicked view falls
        // through both branches.
        if (v === findViewById<TextView>(R.id.shop_publish_sku_tv_next)) {
            // This must run before validateSkus, which reads the duplicate flags this call resets
            // and sets.
            val skuMap = collectSkuValues()
            if (validateSkus()) {
                DraftManager.getInstance().saveSkuMap(skuMap)
                finish()
            }
        }
        else if (v === findViewById<ImageView>(R.id.navigation_iv_left)) {
            finish()
        }
    }

    /** Create new sku item with layout. **/
    private fun buildSkuItemView(isAdd: Boolean, groupIndex: Int): ShopSubSkuItemView {
        // A row built with isAdd true is the first row of a group in restoreSkuInputs; rows added
        // later are built with false.
        val skuItemView = ShopSubSkuItemView(this@PublishProdSkuActivity, isAdd, null)
        skuItemView.setOnItemChangeListener(object: ShopSubSkuItemView.SkuItemListener {
            override fun onValueChanged() {
                refreshNextButton()
            }
            override fun onAddClick() {
                // Group 0 maps to ll_sku1_value, and any other index maps to ll_sku2_value.
                if (groupIndex == 0) {
                    findViewById<LinearLayout>(R.id.ll_sku1_value).addView(buildSkuItemView(false, 0))
                }
                else {
                    findViewById<LinearLayout>(R.id.ll_sku2_value).addView(buildSkuItemView(false, 1))
                }
            }

            override fun onRemoveClick() {
                if (groupIndex == 0) {
                    // Removes the row captured when it was built, not whichever row was clicked
                    // last.
                    findViewById<LinearLayout>(R.id.ll_sku1_value).removeView(skuItemView)
                }
                else {
                    findViewById<LinearLayout>(R.id.ll_sku2_value).removeView(skuItemView)
                }
            }
        })
        return skuItemView
    }

    /** Restore user input data. **/
    private fun restoreSkuInputs() {
        DraftManager.getInstance().getSkuMap()?.let {
            // The first key fills group 1 and every later key fills group 2. With three keys, the
            // third name replaces the second name, and its values are appended below the second
            // group's values.
            for((index, sku) in it.keys.withIndex()) {
                val properties = it[sku]
                if (index == 0) {
                    findViewById<EditText>(R.id.ed_sku_name1).setText(sku)
                    if (!properties.isNullOrEmpty()) {
                        for((itemIndex, value) in properties.withIndex()) {
                            val skuItem = buildSkuItemView(itemIndex == 0, 0)
                            skuItem.setText(value)
                            findViewById<LinearLayout>(R.id.ll_sku1_value).addView(skuItem)
                        }
                    }
                }
                else {
                    findViewById<EditText>(R.id.ed_sku_name2).setText(sku)
                    if (!properties.isNullOrEmpty()) {
                        for((itemIndex, value) in properties.withIndex()) {
                            val skuItem = buildSkuItemView(itemIndex == 0, 1)
                            skuItem.setText(value)
                            findViewById<LinearLayout>(R.id.ll_sku2_value).addView(skuItem)
                        }
                    }
                }
            }
        }
        // This guarantees each group shows at least one row when the draft is missing or a group
        // had no values.
        if (findViewById<LinearLayout>(R.id.ll_sku1_value).childCount == 0) {
            findViewById<LinearLayout>(R.id.ll_sku1_value).addView(buildSkuItemView(true, 0))
        }
        if (findViewById<LinearLayout>(R.id.ll_sku2_value).childCount == 0) {
            findViewById<LinearLayout>(R.id.ll_sku2_value).addView(buildSkuItemView(true, 1))
        }
    }

    /**
     * Collects the sku names with their non-empty values, and records whether a group has duplicate values.
     */
    private fun collectSkuValues(): Map<String, List<String>> {
        // Insertion order keeps group 1 ahead of group 2, so restoreSkuInputs reads the saved
        // groups back into the same fields.
        val skuNames = LinkedHashMap<String, List<String>>()

        val edSkuName1 = findViewById<EditText>(R.id.ed_sku_name1)
        val sku1 = edSkuName1.text.toString()
        val layoutSku1 = findViewById<LinearLayout>(R.id.ll_sku1_value)
        val childCount1 = layoutSku1.childCount
        var subList = ArrayList<String>()
        hasDuplicateSku1 = false
        // The range includes childCount itself. getChildAt returns null at that index, the safe
        // cast yields null, and the index is skipped.
        for (i in 0..childCount1) {
            val child = findViewById<LinearLayout>(R.id.ll_sku1_value).getChildAt(i)
            val target = child as? ShopSubSkuItemView
            target?.let {
                val fieldName = it.text
                if (!fieldName.isNullOrEmpty()) {
                    // Duplicates are still added after being flagged. For example, rows "Red", "",
                    // "Red" give [Red, Red] and set hasDuplicateSku1.
                    if (subList.contains(fieldName)) {
                        hasDuplicateSku1 = true
                    }
                    subList.add(fieldName)
                }
            }
        }
        // A group enters the map only with both a name and at least one value, so an unnamed group
        // with values is dropped.
        if (subList.isNotEmpty() && sku1.isNotEmpty()) {
            skuNames[sku1] = subList
        }

        val edSkuName2 = findViewById<EditText>(R.id.ed_sku_name2)
        val sku2 = edSkuName2.text.toString()
        val layoutSku2 = findViewById<LinearLayout>(R.id.ll_sku2_value)
        val childCount2 = layoutSku2.childCount
        subList = ArrayList<String>()
        hasDuplicateSku2 = false
        for (i in 0..childCount2) {
            val child = findViewById<LinearLayout>(R.id.ll_sku2_value).getChildAt(i)
            val target = child as? ShopSubSkuItemView
            target?.let {
                val fieldName = it.text
                if (!fieldName.isNullOrEmpty()) {
                    if (subList.contains(fieldName)) {
                        hasDuplicateSku2 = true
                    }
                    subList.add(fieldName)
                }
            }
        }
        if (subList.isNotEmpty() && sku2.isNotEmpty()) {
            // If both names are equal, this entry replaces group 1's entry, leaving one key.
            skuNames[sku2] = subList
        }

        return skuNames
    }

    /* Validates the user inputs. */
    private fun validateSkus(): Boolean {
        val sku1 = findViewById<EditText>(R.id.ed_sku_name1).text.toString()
        val sku2 = findViewById<EditText>(R.id.ed_sku_name2).text.toString()
        // Equal names, empty ones included, fail here before the value duplicate flags are
        // checked.
        if (sku1 == sku2) {
            ToastHelper.show(this, "规格名称不能重复")
            return false
        }

        // These flags describe the rows at the last collectSkuValues call, so the caller must
        // collect first.
        if (hasDuplicateSku1 || hasDuplicateSku2) {
            ToastHelper.show(this, "规格值不能重复")
            return false
        }

        return true
    }

    fun refreshNextButton() {
        val nextButton = findViewById<TextView>(R.id.shop_publish_sku_tv_next)
        // Next is enabled only when at least one group has a name and a value. As a side effect,
        // this call also resets and recomputes both duplicate flags.
        nextButton.isEnabled = collectSkuValues().isNotEmpty()
    }

    companion object {

        /** Starts the product sku editing screen. **/
        fun start(activity: Activity) {
            // Launches the screen with no extras; its state comes only from DraftManager.
            activity.startActivity(Intent(activity, PublishProdSkuActivity::class.java))
        }

    }

}
