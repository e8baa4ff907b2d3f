/*
 * Shop-entry application form: it gathers shop name, service phone, shop type, main category, area
 * and license pictures into activity fields, and re-checks whether the next button may be enabled
 * on every change. initViews wires the click handlers and text watchers, then starts the area,
 * category and existing-shop loads. If loadShopInfo finds an existing shop, it pre-fills the form
 * and sets updateMode. submitJoinVerify then sends an update that carries shopId instead of a new
 * application. Choosing the business type opens ShopPostLicenseActivity, and the type is applied
 * only when a result with this class's request code comes back through onActivityResult.
 */
package com.zenletra.fish.seller.apply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient
import com.zenletra.fish.ApiClient4
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.PayApi
import com.zenletra.fish.R
import com.zenletra.fish.ShopTypeDialog
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.AreaInfo
import com.zenletra.fish.http.entity.req.SellerReq
import com.zenletra.fish.http.entity.resp.ItemResp
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.seller.widget.ShopApplyProgressView
import com.zenletra.fish.util.InputUtils
import com.zenletra.fish.widget.AreaPicker
import com.zenletra.fish.widget.OptionPicker
import com.zenletra.network.base.Empty
import com.zenletra.common.widget.ToastHelper
import retrofit2.Call
import retrofit2.Response

class ShopInputInfoActivity : BaseActivity(), View.OnClickListener {
    /**
     * Built lazily on the first showCategoryPicker call and then reused, so its option list is
     * fixed to whatever categories held at that moment.
     */
    private var categoryPicker: com.bigkoo.pickerview.OptionsPickerView<Any>? = null
    private var areaPicker: AreaPicker? = null

    companion object {
        /**
         * Generated once, when the companion object is initialized; onActivityResult accepts only
         * results that carry this code.
         */
        private val requestCode: Int = BaseActivity.MessageIds.generateRequestCode()
        fun getRequestCode(): Int {
            return requestCode
        }

        /**
         * Uses startActivity, not startActivityForResult, so the caller receives nothing back from
         * this screen.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ShopInputInfoActivity::class.java))
        }
    }

    /**
     * Meaningful only when updateMode is true; the create request does not send it.
     */
    private var shopId = 0L
    /**
     * Becomes true only after loadShopInfo finds at least one shop, and it decides which request
     * submitJoinVerify builds.
     */
    private var updateMode = false
    private var categories = mutableListOf<ItemResp.Category>()
    private var areaString = ""
    /**
     * -1 means no type chosen yet; updateNextButton treats that as incomplete.
     */
    private var shopType = -1
    private var shopName = ""
    private var servicePhone = ""
    private var licensePics = ""
    /**
     * Filled either from the AreaPicker selection values or from the loaded shop, and sent
     * unchanged in both request bodies.
     */
    private var provinceId = ""
    private var cityId = ""
    private var areaId = ""
    private var categoryName = ""
    /**
     * -1 is the unset sentinel that updateNextButton checks; a pick or a loaded shop replaces it.
     */
    private var categoryId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_input_info)
        initViews()
    }

    fun initViews() {
        setupNavigation(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))

        findViewById<TextView>(R.id.navigation_title).text = "入驻申请"
        findViewById<View>(R.id.navigation_iv_line).visibility = View.VISIBLE
        findViewById<View>(R.id.navigation_iv_left).setOnClickListener(this)

        findViewById<View>(R.id.shop_input_ll_type).setOnClickListener(this)
        findViewById<View>(R.id.shop_input_ll_category).setOnClickListener(this)
        findViewById<View>(R.id.shop_input_ll_area).setOnClickListener(this)
        findViewById<TextView>(R.id.shop_input_tv_next).setOnClickListener(this)

        findViewById<EditText>(R.id.shop_input_ed_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Re-reads the EditText instead of using s, so the field always mirrors the full
                // current text, and each keystroke recomputes the button state.
                shopName = findViewById<EditText>(R.id.shop_input_ed_name).text.toString()
                updateNextButton()
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        findViewById<EditText>(R.id.shop_input_ed_service_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                servicePhone = findViewById<EditText>(R.id.shop_input_ed_service_phone).text.toString()
                updateNextButton()
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        // 给定一个默认客服电话
        findViewById<EditText>(R.id.shop_input_ed_service_phone).setText(UserManager.userSession.current().mobile.orEmpty())

        // 设置第一步
        findViewById<ShopApplyProgressView>(R.id.shop_input_progress).setStep(1)

        val shopInputName = findViewById<EditText>(R.id.shop_input_ed_name)
        InputUtils.filterName(shopInputName)

        // 地区选择
        areaPicker = AreaPicker(this).apply {
            // Areas are loaded once per screen creation; showAreaPicker reuses this same picker
            // instance.
            loadAreas()
        }

        // Both requests run concurrently. If the category picker is opened before categories
        // arrive, the user sees the load-failure toast instead of a picker.
        loadCategories()
        loadShopInfo()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> finish()
            R.id.shop_input_ll_type -> showShopTypePicker()
            R.id.shop_input_ll_category -> showCategoryPicker()
            R.id.shop_input_ll_area -> showAreaPicker()
            R.id.shop_input_tv_next -> {
                // The button can be enabled with any non-empty phone, so the length rule is
                // enforced here: a 10-character value keeps the user on the form with a toast, and
                // only the character count is checked.
                if (servicePhone.length != 11) {
                    ToastHelper.show(this, "客服电话需要输入手机号")
                    return
                }
                submitJoinVerify()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled license screen, or any other request code, leaves the previously chosen type
        // and licensePics untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == getRequestCode()) {
            handleBusinessLicense(data)
        }
    }

    private fun loadShopInfo() {
        ApiClient4.service.getVipInfo(Empty)
                .enqueue(object : ApiCallback<SellerResp.VipInfo>(this) {
                    override fun onSuccess(call: Call<SellerResp.VipInfo>?, response: Response<SellerResp.VipInfo>?) {
                        // A missing body or an empty shop list leaves the form in create mode with
                        // its defaults.
                        val shopInfo = response?.body() ?: return
                        val shopList = shopInfo.shopList
                        if (shopList.isNullOrEmpty()) {
                            return
                        }
                        // Only the first shop is used; any further entries are ignored.
                        val first = shopList[0]
                        shopId = first.shopId
                        shopName = first.shopName.orEmpty()
                        shopType = first.shopType
                        categoryName = first.mainCategory.orEmpty()
                        categoryId = first.mainCategoryId
                        servicePhone = first.consumerHotline.orEmpty()
                        licensePics = first.shopLicensePics.orEmpty()
                        areaString = first.areaString.orEmpty()
                        provinceId = first.provinceId
                        cityId = first.cityId
                        areaId = first.areaId
                        findViewById<EditText>(R.id.shop_input_ed_name).setText(shopName)
                        // A type value matching neither constant is still stored in shopType but
                        // leaves the type labels unchanged, and updateNextButton then takes its
                        // non-business branch.
                        if (shopType == SellerResp.ShopType.PERSONAL.status) {
                            findViewById<TextView>(R.id.shop_input_tv_type_selected).text = "个人店"
                            findViewById<TextView>(R.id.shop_input_tv_type_selected).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.shop_input_tv_type_choose).text = ""
                        } else if (shopType == SellerResp.ShopType.BUSINESS.status) {
                            findViewById<TextView>(R.id.shop_input_tv_type_selected).text = "个体工商户店"
                            findViewById<TextView>(R.id.shop_input_tv_type_selected).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.shop_input_tv_type_choose).text = ""
                        }
                        // The two trailing spaces match the format the category picker writes, so
                        // both paths render identically.
                        findViewById<TextView>(R.id.shop_input_tv_category_choose).text = categoryName + "  "
                        findViewById<TextView>(R.id.shop_input_tv_category_choose)
                                .setTextColor(ColorResolver.resolve(this@ShopInputInfoActivity, R.color.wg_color_black))
                        findViewById<EditText>(R.id.shop_input_ed_service_phone).setText(servicePhone)
                        findViewById<TextView>(R.id.shop_input_tv_area_selected).text = areaString
                        findViewById<TextView>(R.id.shop_input_tv_area_selected).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.shop_input_tv_area_choose).text = ""
                        updateNextButton()
                        // Set after all fields are filled. The setText calls above fire the
                        // watchers, which reassign shopName and servicePhone from the same text.
                        updateMode = true
                    }
                })
    }

    private fun loadCategories() {
        showLoading()
        ApiClient.service.getCategoryList(Empty)
                .enqueue(object : ApiCallback<ItemResp.CategoryList>(this) {
                    override fun onSuccess(call: Call<ItemResp.CategoryList>?, response: Response<ItemResp.CategoryList>?) {
                        // Appends rather than replaces; this relies on loadCategories being called
                        // only once, from initViews.
                        response?.body()?.list?.let {
                            categories.addAll(it)
                        }
                    }

                    // Dismisses the loading indicator that loadCategories showed before enqueuing.
                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }
                })
    }

    /**
     * Loading is shown once before branching, and each branch dismisses it in its own onComplete.
     */
    fun submitJoinVerify() {
        showLoading()
        if (updateMode) {
            // The update body is the create body plus a leading shopId; both take the remaining
            // fields in the same order.
            val body = SellerReq.JoinVerifyUpdate(shopId, provinceId, cityId, areaId, categoryName,
                    categoryId, shopName, shopType, servicePhone,
                    licensePics, areaString)
            PayApi.service.submitJoinVerifyUpdate(body)
                    .enqueue(object : ApiCallback<Empty>(this) {
                        override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                            // This screen is closed before the verify screen opens, so Back from
                            // that screen does not return to this form.
                            finish()
                            ShopVerifyActivity.start(this@ShopInputInfoActivity)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            dismissLoading()
                        }
                    })
        } else {
            val body = SellerReq.JoinVerify(provinceId, cityId, areaId, categoryName,
                    categoryId, shopName, shopType, servicePhone,
                    licensePics, areaString)
            PayApi.service.submitJoinVerify(body)
                    .enqueue(object : ApiCallback<Empty>(this) {
                        override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                            finish()
                            ShopVerifyActivity.start(this@ShopInputInfoActivity)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            dismissLoading()
                        }
                    })
        }
    }

    private fun showCategoryPicker() {
        // Hides the keyboard so an EditText that still has focus does not cover the picker.
        hideKeyboard(findViewById(R.id.shop_input_ll_type))

        if (categories.isEmpty()) {
            ToastHelper.show(this, "主营类目加载失败")
            return
        }

        if (categoryPicker == null) {
            // The option labels are mapped from categories in list order, so options1 indexes
            // straight back into categories. Later addAll calls only append, which keeps those
            // indexes valid.
            categoryPicker = OptionPicker<Any>()
                    .build(this, categories.map { it.name })
                    .setOnOptionSelectedListener(object : OptionPicker.OnOptionSelectedListener {
                        override fun onOptionSelected(options1: Int, options2: Int, options3: Int) {
                            val selection = categories[options1]
                            categoryId = selection.id
                            categoryName = selection.name
                            findViewById<TextView>(R.id.shop_input_tv_category_choose).text = selection.name + "  "
                            findViewById<TextView>(R.id.shop_input_tv_category_choose)
                                    .setTextColor(ColorResolver.resolve(this@ShopInputInfoActivity, R.color.wg_color_black))
                            updateNextButton()
                        }
                    })
                    .create()
        }

        categoryPicker?.show()
    }

    private fun showAreaPicker() {
        hideKeyboard(findViewById(R.id.shop_input_ll_type))
        // The listener is replaced on every open; the selection updates the IDs, the label and the
        // button state together.
        areaPicker?.setOnSelectedListener(object : AreaPicker.OnAreaSelectedListener {
            override fun onSelected(province: AreaInfo, city: AreaInfo, district: AreaInfo) {
                // The names are joined with single spaces, for example province "A", city "B" and
                // district "C" give "A B C", which is also sent as areaString.
                areaString = province.name + " " + city.name + " " + district.name
                provinceId = province.value
                cityId = city.value
                areaId = district.value
                findViewById<TextView>(R.id.shop_input_tv_area_selected).text = areaString
                findViewById<TextView>(R.id.shop_input_tv_area_selected).visibility = View.VISIBLE
                findViewById<TextView>(R.id.shop_input_tv_area_choose).text = ""
                updateNextButton()
            }
        })
        areaPicker?.show()
    }

    // 展示选择店铺类型
    private fun showShopTypePicker() {
        // Personal is applied immediately. Business only launches the license screen, and shopType
        // changes later in handleBusinessLicense.
        ShopTypeDialog(this, object : ShopTypeDialog.OnShopTypeSelectedListener {
            override fun onPersonal() {
                findViewById<TextView>(R.id.shop_input_tv_type_selected).text = "个人店"
                findViewById<TextView>(R.id.shop_input_tv_type_selected).visibility = View.VISIBLE
                findViewById<TextView>(R.id.shop_input_tv_type_choose).text = ""
                shopType = SellerResp.ShopType.PERSONAL.status
                updateNextButton()
            }

            override fun onBusiness() {
                ShopPostLicenseActivity.start(this@ShopInputInfoActivity)
            }
        }).show()
    }

    // 个体工商户信息
    private fun handleBusinessLicense(data: Intent?) {
        findViewById<TextView>(R.id.shop_input_tv_type_selected).text = "个体工商户店"
        findViewById<TextView>(R.id.shop_input_tv_type_selected).visibility = View.VISIBLE
        findViewById<TextView>(R.id.shop_input_tv_type_choose).text = ""
        // A missing extra yields an empty string, which keeps the next button disabled under the
        // business rule.
        licensePics = data?.getStringExtra(IntentKeys.RouterKeys.getKey()).orEmpty()

        shopType = SellerResp.ShopType.BUSINESS.status

        updateNextButton()
    }

    private fun updateNextButton() {
        // The business type additionally requires license pictures; the other checks are the same
        // in both branches.
        val sh = SellerResp.ShopType.BUSINESS.status
        val tvNext = findViewById<TextView>(R.id.shop_input_tv_next)
        if (shopType == sh) {
            // Example: a name of "ab" (length 2), categoryId 5, the business type, an area and a
            // phone, but empty licensePics, leaves the button disabled.
            tvNext.isEnabled = shopName.length >= 2
                    && categoryId != -1L
                    && shopType != -1
                    && areaString.isNotEmpty()
                    && servicePhone.isNotEmpty()
                    && licensePics.isNotEmpty()
        } else {
            // Reached for the personal type, for any other loaded value, or for -1, which the
            // shopType check still rejects.
            tvNext.isEnabled = shopName.length >= 2 && categoryId != -1L && shopType != -1 && areaString.isNotEmpty() && servicePhone.isNotEmpty()
        }
    }
}
