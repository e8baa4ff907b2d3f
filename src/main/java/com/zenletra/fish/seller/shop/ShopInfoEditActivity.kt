/*
 * Lets a seller edit an existing shop's summary, customer-service phone and region, then sends the
 * change to the server. onCreate wires the views, prepares the area picker and starts two
 * independent requests: one fills the category list, the other copies one shop's fields into this
 * activity's fields and onto the screen. Text watchers and the area picker keep those fields in
 * step with user edits and re-check whether the submit button is enabled. Submitting builds an
 * update request from the fields, and on success the activity returns RESULT_OK to the caller that
 * started it for a result.
 */
package com.zenletra.fish.seller.shop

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
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient
import com.zenletra.fish.PayApi
import com.zenletra.fish.ApiClient4
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.AreaInfo
import com.zenletra.fish.http.entity.req.SellerReq
import com.zenletra.fish.http.entity.resp.ItemResp
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.widget.AreaPickerDialog
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class ShopInfoEditActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Computed once when the companion is initialised, so every launch uses the same code and
         * the caller can match it in onActivityResult.
         */
        val requestCode = BaseActivity.editRequestCode()
        /**
         * Started for a result so the caller receives RESULT_OK after a successful save; the shop
         * id travels under IntentKeys.idKey().
         */
        fun start(activity: Activity, shopId: Long) {
            val intent = Intent(activity, ShopInfoEditActivity::class.java)
            intent.putExtra(IntentKeys.idKey(), shopId)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Same behaviour as start.
         */
        fun launch(activity: Activity, shopId: Long) = start(activity, shopId)
    }

    /**
     * These fields hold the form state: loadShopInfo fills them, the watchers and the area picker
     * change them, and submitShop reads them. shopName, shopType and mainCategory are only
     * displayed and are not part of the update request.
     */
    private var shopId: Long = 0
    private var description = ""
    private var areaName = ""
    /**
     * @see [SellerResp.ShopType]
     */
    private var shopType = -1
    private var shopName = ""
    private var consumerHotline = ""
    private var shopLicensePics = ""
    private var provinceId = ""
    private var cityId = ""
    private var areaId = ""
    private var mainCategory = ""
    private var mainCategoryId = -1L
    private var shopCover = ""

    /**
     * Each successful loadCategories response is appended with addAll, not swapped in.
     */
    private var categories: MutableList<ItemResp.Category> = ArrayList()
    /**
     * Created and prepared once in onCreate so every showAreaPicker call reuses the same dialog.
     */
    private var dialog: AreaPickerDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_info_edit)
        // Defaults to 0 when the extra is absent. If no returned shop has this id, loadShopInfo
        // overwrites it with the id of the first shop returned.
        shopId = intent.getLongExtra(IntentKeys.idKey(), 0)

        // Listeners must be attached before loadShopInfo runs, because the setText calls in its
        // callback rely on the watchers to update the counter, the fields and the button state.
        setupViews()

        dialog = AreaPickerDialog(this)
        dialog?.prepare()

        // The two requests run concurrently and their callbacks may arrive in either order;
        // neither reads the other's result.
        loadCategories()
        loadShopInfo()
    }

    private fun setupViews() {
        setupNavigation(findViewById<LinearLayout>(R.id.navigation), findViewById<RelativeLayout>(R.id.navigation_rl))
        findViewById<ImageView>(R.id.navigation_iv_line).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.shop_input_ll_area).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.shop_input_ll_category).setOnClickListener(this)

        findViewById<TextView>(R.id.shop_input_tv_next).setOnClickListener(this)

        // The watcher reads the text from the view rather than from s; the content is the same.
        // With 12 characters typed, the counter reads "12/50".
        findViewById<EditText>(R.id.publish_prod_desc_edit_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val edit = findViewById<EditText>(R.id.publish_prod_desc_edit_content)
                description = edit.text.toString()
                val len = findViewById<TextView>(R.id.publish_prod_desc_content_count)
                len.text = "${s?.length}/50"
                refreshSubmitState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // This watcher works in onTextChanged, where the EditText already holds the new text, so
        // reading it from the view gives the current value.
        findViewById<EditText>(R.id.shop_input_ed_service_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val phone = findViewById<EditText>(R.id.shop_input_ed_service_phone)
                consumerHotline = phone.text.toString()
                refreshSubmitState()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.shop_input_ll_area -> {
                showAreaPicker()
            }
            R.id.shop_input_tv_next -> {
                // Only the length is checked, not whether the characters are digits. A
                // 10-character entry shows a toast and returns without sending any request.
                if (consumerHotline.length != 11) {
                    ToastHelper.show(this, "\u5ba2\u670d\u7535\u8bdd\u9700\u8981\u8f93\u5165\u624b\u673a\u53f7")
                    return
                }
                submitShop()
            }
            R.id.navigation_iv_left -> {
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * Any null body or null or empty shop list returns silently, leaving the fields at their
     * defaults and the submit button disabled.
     */
    private fun loadShopInfo() {
        ApiClient4.getInstance().getVipInfo(Empty).enqueue(object : ApiCallback<SellerResp.VipInfo>(this) {
            override fun onSuccess(call: Call<SellerResp.VipInfo>, response: Response<SellerResp.VipInfo>?) {
                if (response == null) {
                    return
                }
                if (response.body() == null) {
                    return
                }
                if (response.body()!!.shopList == null) {
                    return
                }
                if (response.body()!!.shopList!!.isEmpty()) {
                    return
                }
                // The shop with the passed id is edited; the first shop is used when none matches.
                val shopDetail = response.body()!!.shopList!!.firstOrNull { it.shopId == shopId }
                        ?: response.body()!!.shopList!![0]

                // Overwritten so the later update targets the shop that is actually displayed.
                shopId = shopDetail.shopId
                shopName = shopDetail.shopName ?: ""
                shopType = shopDetail.shopType
                mainCategory = shopDetail.mainCategory ?: ""
                mainCategoryId = shopDetail.mainCategoryId
                consumerHotline = shopDetail.consumerHotline ?: ""
                shopLicensePics = shopDetail.shopLicensePics ?: ""
                areaName = shopDetail.areaString ?: ""
                provinceId = shopDetail.provinceId
                cityId = shopDetail.cityId
                areaId = shopDetail.areaId
                description = shopDetail.shopSummary ?: ""
                shopCover = shopDetail.shopCover ?: ""

                val shopNameTextView = findViewById<TextView>(R.id.navigation_title)
                shopNameTextView.text = shopName
                val shopIntro = findViewById<EditText>(R.id.publish_prod_desc_edit_content)
                // setText fires the description watcher, which copies the text back into
                // description and updates the counter.
                shopIntro.setText(description)
                // Only the PERSONAL and BUSINESS statuses change the type label; any other value
                // leaves whatever text the layout already holds.
                if (shopType == SellerResp.ShopType.PERSONAL.status) {
                    val personalType = findViewById<TextView>(R.id.shop_input_tv_type_selected)
                    personalType.text = "\u4e2a\u4eba\u5356\u5bb6\u8ba4\u8bc1"
                } else if (shopType == SellerResp.ShopType.BUSINESS.status) {
                    val businessType = findViewById<TextView>(R.id.shop_input_tv_type_selected)
                    businessType.text = "\u4e2a\u4eba\u5de5\u5546\u6237"
                }
                val categoryTextView = findViewById<TextView>(R.id.shop_input_tv_category_choose)
                // Two trailing spaces are appended to the category name.
                categoryTextView.text = "$mainCategory  "
                findViewById<TextView>(R.id.shop_input_tv_category_choose).setTextColor(ColorResolver.getColor(this@ShopInfoEditActivity, R.color.wg_color_black))
                val serverHotline = findViewById<EditText>(R.id.shop_input_ed_service_phone)
                // setText fires the phone watcher, which stores the same value in consumerHotline
                // again.
                serverHotline.setText(consumerHotline)
                val area = findViewById<TextView>(R.id.shop_input_tv_area_selected)
                area.text = areaName
                findViewById<TextView>(R.id.shop_input_tv_area_selected).visibility = View.VISIBLE
                // Once an area is shown, the "choose" prompt text is cleared so the two labels
                // don't both show.
                findViewById<TextView>(R.id.shop_input_tv_area_choose).text = ""

                // Re-evaluates the submit button once every field has been loaded.
                refreshSubmitState()
            }
        })
    }

    private fun loadCategories() {
        // The loading indicator is tied to the category request only; the shop-info request shows
        // none.
        showLoading()
        ApiClient.getInstance().getCategoryList(Empty).enqueue(object : ApiCallback<ItemResp.CategoryList>(this) {
            // hideLoading runs in onComplete rather than onSuccess, so the early returns in
            // onSuccess don't skip it.
            override fun onComplete() {
                super.onComplete()
                hideLoading()
            }

            override fun onSuccess(call: Call<ItemResp.CategoryList>, response: Response<ItemResp.CategoryList>?) {
                if (response == null) {
                    return
                }
                if (response.body() == null) {
                    return
                }
                if (response.body()!!.list == null) {
                    return
                }
                categories.addAll(response.body()!!.list!!)
            }
        })
    }

    private fun showAreaPicker() {
        // The keyboard is dismissed before the dialog opens; the type row only supplies a view to
        // hide it from.
        hideKeyboard(findViewById<LinearLayout>(R.id.shop_input_ll_type))
        dialog?.show(object : AreaPickerDialog.OnAreaSelectedListener {
            override fun onAreaSelected(province: AreaInfo, city: AreaInfo, area: AreaInfo) {
                // Names are joined by single spaces for display. For example, province "A", city
                // "B" and area "C" give "A B C", while the three value fields are stored
                // separately as the ids sent on submit.
                areaName = "${province.name} ${city.name} ${area.name}"
                provinceId = province.value
                cityId = city.value
                areaId = area.value
                val area1 = findViewById<TextView>(R.id.shop_input_tv_area_selected)
                area1.text = areaName
                findViewById<TextView>(R.id.shop_input_tv_area_selected).visibility = View.VISIBLE
                findViewById<TextView>(R.id.shop_input_tv_area_choose).text = ""

                refreshSubmitState()
            }
        })
    }

    private fun submitShop() {
        // hideLoading is called from the request's onComplete.
        showLoading()

        // shopAvatar is always sent as an empty string; shopCover is sent back unchanged from what
        // loadShopInfo read.
        val updateReq: SellerReq.UpdateShop = SellerReq.UpdateShop(
                areaId = areaId,
                cityId = cityId,
                consumerHotline = consumerHotline,
                provinceId = provinceId,
                shopAvatar = "",
                shopCover = shopCover,
                shopId = shopId,
                shopSummary = description,
                areaString = areaName
        )
        PayApi.getInstance().updateShop(updateReq).enqueue(object : ApiCallback<Empty>(this) {
            override fun onComplete() {
                super.onComplete()
                hideLoading()
            }

            // The response body is not inspected. Reaching onSuccess is taken as a successful
            // save, so the activity sets RESULT_OK and closes.
            override fun onSuccess(call: Call<Empty>, response: Response<Empty>?) {
                ToastHelper.show(this@ShopInfoEditActivity, "\u4fee\u6539\u6210\u529f")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun refreshSubmitState() {
        // The button only requires both values to be non-empty, which is looser than the click
        // check. For example, description "x" with phone "123" enables the button, but tapping it
        // shows the 11-character toast.
        findViewById<TextView>(R.id.shop_input_tv_next).isEnabled = description.isNotEmpty() && consumerHotline.isNotEmpty()
    }

}
