/*
 * Loads the member's saved withdrawal details from MemberCenterApi into a six-field form and, in
 * edit mode, lets the user change them and post them back with an MD5 signature. The mode comes
 * from a boolean intent extra set by start; in view mode every field is disabled and the save
 * button is hidden. In edit mode a background thread parses a bundled JSON area list into parallel
 * province and city lists, and the two-level city picker opens only once dataLoaded is set. A
 * shared text watcher keeps the save button enabled only while all six fields are non-empty, and
 * validateInput repeats that check on tap before submitWithdrawInfo runs.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bigkoo.pickerview.OptionsPickerView
import com.google.gson.Gson
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.CompatUtils
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.Md5Util
import com.zenletra.fish.MemberCenterApi
import com.zenletra.fish.R
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.AreaInfo
import com.zenletra.fish.http.entity.bean.WithdrawInfo
import com.zenletra.fish.http.entity.resp.WithdrawInfoResp
import com.zenletra.network.base.Empty
import java.io.InputStream

class TransferInfoActivity : BaseActivity(), View.OnClickListener {
    /**
     * Built on the first showCityPicker call that finds the data loaded, then reused for every
     * later show.
     */
    private var pickerView: OptionsPickerView<*>? = null
    /**
     * Set to true on the UI thread only after loadAreaData finishes parsing; it stays false in
     * view mode and when one of the caught exceptions ends parsing early.
     */
    private var dataLoaded = false
    /**
     * Parallel to cities: provinces[i] is shown with the city list cities[i], and both are filled
     * by the background thread in loadAreaData.
     */
    private var provinces: MutableList<String>? = null
    private var cities: MutableList<MutableList<String>>? = null
    private var editMode = false
    /**
     * Province and city sent on submit; they are filled from the loaded record or from the picker,
     * and stay empty when neither has run.
     */
    private var selectedProvince: String = ""
    private var selectedCity: String = ""

    companion object {
        private var editExtraKey = "isEdit"

        fun getExtraKey(): String {
            return editExtraKey
        }

        /**
         * editMode goes under the key that onCreate reads back with a default of false, so a
         * launch without the extra gives the read-only form.
         */
        fun start(activity: Activity, editMode: Boolean) {
            val intent = Intent(activity, TransferInfoActivity::class.java)
            intent.putExtra(getExtraKey(), editMode)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_info)
        this.editMode = intent.getBooleanExtra(editExtraKey, false)
        initViews()
        // The fetch runs after initViews, so the watchers are already attached when fillForm sets
        // the texts.
        loadWithdrawInfo()
    }

    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.navigation_iv_left) {
            finish()
        } else if (v != null && v.id == R.id.transfer_tv_city) {
            // Only edit mode opens the picker here; hiding the keyboard first keeps it from
            // covering the picker.
            if (editMode) {
                hideKeyboard(v)
                showCityPicker()
            }
        } else if (v != null && v.id == R.id.transfer_tv_save) {
            // The button is disabled until all fields are non-empty, yet validation checks them
            // again and names the first empty field in a toast.
            if (validateInput()) {
                submitWithdrawInfo()
            }
        }
    }

    private fun initViews() {
        adjustTitle(
                findViewById(R.id.navigation),
                findViewById(R.id.navigation_rl)
        )
        (findViewById(R.id.navigation_title) as android.widget.TextView).setText("提现信息")
        (findViewById(R.id.navigation_iv_left) as android.widget.ImageView).setOnClickListener(this)
        (findViewById(R.id.transfer_tv_save) as android.widget.TextView).setOnClickListener(this)
        (findViewById(R.id.transfer_tv_city) as android.widget.TextView).setOnTouchListener(object :
                android.view.View.OnTouchListener {
            // Opens the picker on finger down; returning false lets the touch continue to the
            // view's normal handling. In view mode the row is disabled and loadAreaData never
            // runs, so dataLoaded stays false either way.
            override fun onTouch(v: android.view.View, event: android.view.MotionEvent): Boolean {
                if (event.action == android.view.MotionEvent.ACTION_DOWN) {
                    hideKeyboard(v)
                    showCityPicker()
                }
                return false
            }
        })
        // One watcher is shared by the five edit texts, and any text change reruns
        // refreshSaveState. The city row has no watcher, so the picker callback refreshes the
        // state itself.
        val watcher = object : com.zenletra.fish.widget.SimpleTextWatcher() {
            override fun afterTextChanged(s: android.text.Editable) {
                refreshSaveState()
            }
        }
        (findViewById(R.id.transfer_ed_name) as android.widget.EditText).addTextChangedListener(watcher)
        (findViewById(R.id.transfer_ed_card) as android.widget.EditText).addTextChangedListener(watcher)
        (findViewById(R.id.transfer_ed_bank) as android.widget.EditText).addTextChangedListener(watcher)
        (findViewById(R.id.transfer_ed_phone) as android.widget.EditText).addTextChangedListener(watcher)
        (findViewById(R.id.transfer_ed_id) as android.widget.EditText).addTextChangedListener(watcher)
        // In view mode everything becomes read-only, the save button disappears and the area data
        // is never loaded.
        if (!editMode) {
            (findViewById(R.id.transfer_ed_name) as android.widget.EditText).setEnabled(false)
            (findViewById(R.id.transfer_ed_card) as android.widget.EditText).setEnabled(false)
            (findViewById(R.id.transfer_tv_city) as android.widget.TextView).setEnabled(false)
            (findViewById(R.id.transfer_ed_bank) as android.widget.EditText).setEnabled(false)
            (findViewById(R.id.transfer_ed_phone) as android.widget.EditText).setEnabled(false)
            (findViewById(R.id.transfer_ed_id) as android.widget.EditText).setEnabled(false)
            (findViewById(R.id.transfer_tv_save) as android.widget.TextView).setVisibility(android.view.View.GONE)
        } else {
            loadAreaData()
        }
        // The fields are still empty here, so save starts disabled until data arrives or the user
        // types.
        refreshSaveState()
    }

    private fun loadWithdrawInfo() {
        val call: retrofit2.Call<WithdrawInfoResp> = MemberCenterApi.service().getPresentInfo(Empty)
        call.enqueue(
                object : CommonCallback<WithdrawInfoResp>(this) {
                    override fun onSuccess(call: retrofit2.Call<WithdrawInfoResp>?, response: retrofit2.Response<WithdrawInfoResp>?) {
                        // A null response, a null body or a missing memberPresentInfo each return
                        // silently and leave the form empty.
                        if (response == null) {
                            return
                        }
                        val resp: WithdrawInfoResp = response.body() ?: return
                        val memberPresentInfo = resp.memberPresentInfo ?: return
                        fillForm(memberPresentInfo)
                    }
                }
        )
    }

    private fun submitWithdrawInfo() {
        val info = WithdrawInfo(
                name = (findViewById(R.id.transfer_ed_name) as android.widget.EditText).getText().toString(),
                mobile = (findViewById(R.id.transfer_ed_phone) as android.widget.EditText).getText().toString(),
                identityCard = (findViewById(R.id.transfer_ed_id) as android.widget.EditText).getText().toString(),
                bankCardNo = (findViewById(R.id.transfer_ed_card) as android.widget.EditText).getText().toString(),
                bankName = (findViewById(R.id.transfer_ed_bank) as android.widget.EditText).getText().toString(),
                province = selectedProvince,
                city = selectedCity
        )
        // The signature is the MD5 of name text + card number text + AppGlobals.signKey(). For
        // name A and card 123, the hashed string is A123 followed by the key. It reads the same
        // two fields already copied into info.
        info.sign=Md5Util.md5(((findViewById(R.id.transfer_ed_name) as android.widget.EditText).getText()
                .toString() + (findViewById(R.id.transfer_ed_card) as android.widget.EditText).getText().toString()) + AppGlobals.signKey())
        val call: retrofit2.Call<com.zenletra.network.base.Empty> = MemberCenterApi.service().addPresentInfo(info)
        call.enqueue(
                object : CommonCallback<com.zenletra.network.base.Empty>(this) {
                    override fun onSuccess(
                        call: retrofit2.Call<com.zenletra.network.base.Empty>?,
                        response: retrofit2.Response<com.zenletra.network.base.Empty>?
                    ) {
                        // On success the screen shows a toast and closes. Province and city are
                        // sent as last stored in the selected fields, not as read back from the
                        // city row text.
                        ToastUtils.showText(this@TransferInfoActivity, "保存成功")
                        finish()
                    }
                }
        )
    }

    /**
     * The city text is set before the bank name, so the bank field's watcher, the last one to
     * fire, sees a non-empty city when it refreshes the save button.
     */
    private fun fillForm(info: WithdrawInfo) {
        (findViewById(R.id.transfer_ed_name) as android.widget.EditText).setText(info.name)
        (findViewById(R.id.transfer_ed_phone) as android.widget.EditText).setText(info.mobile)
        (findViewById(R.id.transfer_ed_id) as android.widget.EditText).setText(info.identityCard)
        (findViewById(R.id.transfer_ed_card) as android.widget.EditText).setText(info.bankCardNo)
        (findViewById(R.id.transfer_tv_city) as android.widget.TextView).setText(info.province + " " + info.city)
        (findViewById(R.id.transfer_ed_bank) as android.widget.EditText).setText(info.bankName)
        // Stored so that saving without reopening the picker sends the loaded region again.
        selectedProvince = info.province
        selectedCity = info.city
    }

    /**
     * Checks name, phone, ID, card, region and bank in that order and stops at the first empty
     * one; only emptiness is tested, so a single space passes.
     */
    private fun validateInput(): Boolean {
        if ((findViewById(R.id.transfer_ed_name) as android.widget.EditText).getText().toString()
                    .isEmpty()
        ) {
            ToastUtils.showText(this, "请填写持卡人姓名")
            return false
        }
        if ((findViewById(R.id.transfer_ed_phone) as android.widget.EditText).getText().toString()
                    .isEmpty()
        ) {
            ToastUtils.showText(this, "请填手机号")
            return false
        }
        if ((findViewById(R.id.transfer_ed_id) as android.widget.EditText).getText().toString()
                    .isEmpty()
        ) {
            ToastUtils.showText(this, "请填写身份证号")
            return false
        }
        if ((findViewById(R.id.transfer_ed_card) as android.widget.EditText).getText().toString()
                    .isEmpty()
        ) {
            ToastUtils.showText(this, "请填写银行卡号")
            return false
        }
        if ((findViewById(R.id.transfer_tv_city) as android.widget.TextView).getText().toString()
                    .isEmpty()
        ) {
            ToastUtils.showText(this, "请选择省市")
            return false
        }
        if ((findViewById(R.id.transfer_ed_bank) as android.widget.EditText).getText().toString()
                    .isEmpty()
        ) {
            ToastUtils.showText(this, "请填写开户行")
            return false
        }
        return true
    }

    /**
     * Enables save only when all six views hold at least one character; it is called by the
     * watcher, after a picker choice and once from initViews.
     */
    private fun refreshSaveState() {
        (findViewById(R.id.transfer_tv_save) as android.widget.TextView).setEnabled(
                (findViewById(R.id.transfer_ed_name) as android.widget.EditText).getText()
                    .toString().length != 0 &&
                        (findViewById(R.id.transfer_ed_phone) as android.widget.EditText).getText()
                            .toString().length != 0 &&
                        (findViewById(R.id.transfer_ed_id) as android.widget.EditText).getText()
                            .toString().length != 0 &&
                        (findViewById(R.id.transfer_ed_card) as android.widget.EditText).getText()
                            .toString().length != 0 &&
                        (findViewById(R.id.transfer_tv_city) as android.widget.TextView).getText()
                            .toString().length != 0 &&
                        (findViewById(R.id.transfer_ed_bank) as android.widget.EditText).getText()
                            .toString().length != 0
        )
    }

    /**
     * Parses the bundled area JSON off the UI thread. Only entries whose value is digits only are
     * kept. Those with an empty parent become provinces, and those whose parent contains 0000 are
     * collected into one city list per consecutive run with the same parent. Example: entries A
     * and B with parent P followed by C with parent Q give the list [A, B] as soon as C is
     * reached. The picker pairs the lists by index, so the file must list each province's cities
     * as one run, in province order.
     */
    private fun loadAreaData() {
        object : Thread() {
            override fun run() {
                var inputStream: InputStream? = null
                try {
                    // Both lists are replaced before parsing begins; the picker reads them only
                    // after dataLoaded is set below.
                    provinces = java.util.ArrayList()
                    cities = java.util.ArrayList()
                    var city: MutableList<String>? = null
                    inputStream = resources.openRawResource(R.raw.china_address_v4)
                    if (inputStream != null) {
                        val bufferedReader: java.io.BufferedReader =
                            java.io.BufferedReader(java.io.InputStreamReader(inputStream))
                        val areaList: MutableList<AreaInfo> = Gson().fromJson(
                            bufferedReader,
                            AreaListTypeToken().getType()
                        )
                        for (i in areaList.indices) {
                            val item: AreaInfo = areaList.get(i)
                            if (TextUtils.isDigitsOnly(item.value)) {
                                if (TextUtils.isEmpty(item.parent)) {
                                    if (provinces != null) {
                                        provinces!!.add(item.name)
                                    }
                                } else {
                                    val parent: String = item.parent ?: ""
                                    if (parent.contains("0000")) {
                                        if (city == null) {
                                            city = java.util.ArrayList()
                                        }
                                        city!!.add(item.name)
                                        // the cities of one province end where the next entry has another parent
                                        if (i + 1 >= areaList.size || item.parent != areaList.get(i + 1).parent) {
                                            if (cities != null) {
                                                cities!!.add(city!!)
                                            }
                                            // The list was added by reference, so it is reset to
                                            // make the next parent start a fresh list instead of
                                            // growing the stored one.
                                            city = null
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Posted to the UI thread so the flag flips there, after both lists are
                    // complete.
                    runOnUiThread { dataLoaded = true }
                } catch (e: java.text.ParseException) {
                    e.printStackTrace()
                } catch (e: org.xml.sax.SAXException) {
                    e.printStackTrace()
                } catch (e: javax.xml.parsers.ParserConfigurationException) {
                    e.printStackTrace()
                } finally {
                    // The reader is never closed directly; closing the raw stream here releases
                    // the underlying resource.
                    if (inputStream != null) {
                        try {
                            inputStream.close()
                        } catch (e: java.io.IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }.start()
    }

    private fun showCityPicker() {
        // Before parsing finishes, and always in view mode, only a toast is shown.
        if (!dataLoaded) {
            ToastUtils.showText(this, "正在加载地区数据")
            return
        }
        if (pickerView == null) {
            val color: Int = CompatUtils.getColorCompat(this, R.color.wg_color_text_black)
            // options1 indexes provinces and options2 indexes that province's city list; options3
            // is ignored because only two levels are set.
            pickerView = OptionsPickerView.Builder(this, object : OptionsPickerView.OnOptionsSelectListener {
                    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: android.view.View?) {
                        selectedProvince =
                            if (provinces != null) provinces!!.get(options1) else ""
                        selectedCity = if (cities != null) cities!!.get(options1)
                            .get(options2) else ""
                        (findViewById(R.id.transfer_tv_city) as android.widget.TextView).setText(
                            selectedProvince + " " + selectedCity
                        )
                        // The city row has no text watcher, so the save button state is refreshed
                        // here by hand.
                        refreshSaveState()
                    }
                }).setTitleText("城市地区").setSubCalSize(16).setSubmitColor(color).setCancelColor(color).setContentTextSize(14).setTitleSize(16).build<Any>()
            // The second argument supplies the second wheel's city lists, matched to the first
            // wheel by province index.
            pickerView?.setPicker(provinces.orEmpty(), cities)
        }
        pickerView?.show()
    }
}
