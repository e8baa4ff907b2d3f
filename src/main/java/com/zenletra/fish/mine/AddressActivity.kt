/*
 * Edits an existing delivery address or creates a new one, then saves it through the member API.
 * On start it picks the address to edit from the account's list by id. If none is found it builds
 * a new one. It fills the form from that address and parses a province/city/area table from a raw
 * JSON resource on a background thread. The parse fills three parallel lists for a three-level
 * picker and sets the picker's starting indices from the saved address or the last known location.
 * The dataLoaded flag stops the picker from opening before the parse finishes. Save checks the
 * form, copies its values into the address and hands the request to AddressSaveCallback, which
 * sets the result and finishes the screen.
 */
package com.zenletra.fish.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.google.gson.Gson
import com.zenletra.common.widget.WGSwitchButton
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.CompatUtils
import com.zenletra.fish.MemberApi
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.app.LocationHelper
import com.zenletra.fish.http.entity.bean.AddressInfo
import com.zenletra.fish.http.entity.bean.AreaInfo
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.ParseException
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException

class AddressActivity : BaseActivity(), View.OnClickListener {
    companion object {
        private var requestCode: Int = 0

        /**
         * The mode and addressId extras are read back in onCreate, and the screen is started for a
         * result so the caller receives the saved address id.
         */
        fun launch(activity: Activity, requestCode: Int = 0, mode: Int = AddressListActivity.defaultMode, addressId: Long = 0) {
            val intent = Intent(activity, AddressActivity::class.java)
            intent.putExtra(UriRouter.operationKey, mode)
            intent.putExtra(UriRouter.addressIdKey, addressId)
            Companion.requestCode = requestCode
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Built on the first picker open and reused afterwards, so its starting selection comes from
     * the indices as they stood at that moment.
     */
    private var pickerView: OptionsPickerView<*>? = null
    /**
     * Set on the UI thread only once the background parse has filled the lists; openAreaPicker
     * refuses to open while it is false.
     */
    private var dataLoaded = false
    /**
     * Starting picker positions within provinces, cities[provinceIndex] and
     * areas[provinceIndex][cityIndex]; they stay 0 when nothing matches.
     */
    private var provinceIndex: Int = 0
    private var cityIndex: Int = 0
    private var areaIndex: Int = 0
    private var addressId: Long = 0
    private var address: AddressInfo? = null

    /**
     * Parallel lists: provinces[i] is a province name, cities[i][j] a city in it and
     * areas[i][j][k] an area in that city.
     */
    private var provinces: MutableList<String> = ArrayList()
    private var cities: MutableList<MutableList<String>> = ArrayList()
    private var areas: MutableList<MutableList<MutableList<String>>> = ArrayList()
    private var mode = AddressListActivity.defaultMode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)

        mode = intent.getIntExtra(UriRouter.operationKey, AddressListActivity.defaultMode)
        addressId = intent.getLongExtra(UriRouter.addressIdKey, 0)
        // Location is started before the background parse reads LocationHelper.lastLocation; if
        // that is still null, only the saved address can set the starting indices.
        LocationHelper.startLocation()
        initViews()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.navigation_tv_right) {
            // validateInput also writes the form values into address, so it must run before
            // saveAddress.
            if (validateInput()) {
                saveAddress()
            }
        }
    }

    private fun initViews() {
        adjustTitle(findViewById<LinearLayout>(R.id.navigation), findViewById<RelativeLayout>(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "编辑地址"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.navigation_tv_right).text = "保存"
        findViewById<TextView>(R.id.navigation_tv_right).setOnClickListener(this)

        val onTouchListener = object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Acts on ACTION_DOWN and returns false, so the touch still reaches the view's
                // default handling.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    hideKeyboard(v)
                    openAreaPicker()
                }
                return false
            }
        }
        findViewById<TextView>(R.id.addr_tv_address).setOnTouchListener(onTouchListener)

        if (mode == AddressListActivity.editMode) {
            // singleOrNull yields null when no entry or more than one entry has this id, and the
            // branch below then treats the screen as adding a new address.
            address = AccountManager.addresses.singleOrNull { it.addressId == addressId }?.copy()
        }

        // Reached in add mode, and also in edit mode when the lookup found nothing.
        if (address == null) {
            address = AddressInfo()
            address?.userId = AccountManager.account.userId
            address?.type = 1// 添加类型
            findViewById<TextView>(R.id.navigation_title).text = "新增地址"
        }

        fillAddressFields()

        loadAreaData()
    }

    private fun fillAddressFields() {
        findViewById<TextView>(R.id.addr_tv_address)?.text = address?.getCityStr()
        findViewById<EditText>(R.id.addr_ed_address)?.setText(address?.address)
        findViewById<EditText>(R.id.addr_ed_name)?.setText(address?.name)
        findViewById<EditText>(R.id.addr_ed_phone)?.setText(address?.mobile)
        findViewById<WGSwitchButton>(R.id.addr_switch).setChecked(address?.isDefault() ?: false)
    }

    private fun validateInput(): Boolean {
        // Checks run in order and the first failure shows a toast and returns false; address is
        // modified only after every check passes.
        if (findViewById<EditText>(R.id.addr_ed_name).text.isEmpty()) {
            ToastUtils.showText(this, "请正确填写收件人")
            return false
        }
        if (findViewById<EditText>(R.id.addr_ed_phone).text.isEmpty()) {
            ToastUtils.showText(this, "请正确填写手机号码")
            return false
        }
        if (findViewById<TextView>(R.id.addr_tv_address).text.isEmpty()) {
            ToastUtils.showText(this, "请选择收件地区")
            return false
        }
        if (findViewById<EditText>(R.id.addr_ed_address).text.isEmpty()) {
            ToastUtils.showText(this, "请正确填写收件地址")
            return false
        }
        // For example, an address of 4 characters is rejected here, while 5 or more passes.
        if (findViewById<EditText>(R.id.addr_ed_address).text.length < 5) {
            ToastUtils.showText(this, "收件地址至少5个字")
            return false
        }
        address?.address = findViewById<EditText>(R.id.addr_ed_address).text.toString()
        address?.name = findViewById<EditText>(R.id.addr_ed_name).text.toString()
        address?.mobile = findViewById<EditText>(R.id.addr_ed_phone).text.toString()
        // The switch maps to the integer flag 1 for checked and 0 otherwise.
        address?.defaultValue = if (findViewById<WGSwitchButton>(R.id.addr_switch).isChecked()) 1 else 0
        return true
    }

    private fun saveAddress() {
        address?.let {
            // The activity is passed both as context and as the screen the callback will give a
            // result to and finish.
            MemberApi.service().addOrUpdateAddress(it).enqueue(AddressSaveCallback(it, this, this))
        }
    }

    /**
     * 加载默认的省市区数据
     */
    private fun loadAreaData() {
        // The parse runs off the main thread and writes straight into this activity's lists and
        // indices; only the dataLoaded flag is switched back on the UI thread.
        object : Thread() {
            override fun run() {
                var `is`: InputStream? = null
                try {
                    val location = LocationHelper.lastLocation
                    // Each counter starts at -1 so the first increment gives position 0; the city
                    // and area counters go back to -1 whenever a new parent group starts, so each
                    // counts a position within its own group.
                    var provinceCode = -1
                    var cityCode = -1
                    var areaCode = -1
                    val originProvinces: MutableMap<String, String> = LinkedHashMap()
                    val originCities: MutableMap<String, MutableMap<String, String>> = LinkedHashMap()
                    val originAreas: MutableMap<String, MutableList<String>> = LinkedHashMap()

                    `is` = resources.openRawResource(R.raw.china_address_v4)
                    if (`is` != null) {
                        val reader = BufferedReader(InputStreamReader(`is`))
                        // The resource is a flat list, and each entry's level is decided from its
                        // parent field.
                        var jsonArray = Gson().fromJson<List<AreaInfo>>(reader, AreaTypeToken().type)
                        jsonArray.forEach {
                            // Only entries whose value is all digits are used.
                            if (TextUtils.isDigitsOnly(it.value)) {
                                when {
                                    // An entry with no parent is a province; while province values
                                    // are distinct, provinceCode equals its position in the
                                    // LinkedHashMap and so in provinces.
                                    it.parent.isNullOrEmpty() -> {
                                        originProvinces[it.value] = it.name
                                        provinceCode += 1
                                        // A saved province takes priority; the location's province
                                        // is used only when the address has none.
                                        if (address != null && !address?.province.isNullOrEmpty()) {
                                            if (it.name == address?.province ?: "") {
                                                provinceIndex = provinceCode
                                            }
                                        } else if (location != null && it.name == location.province) {
                                            provinceIndex = provinceCode
                                        }
                                    }

                                    (it.parent ?: "").contains("0000") -> {
                                        // An entry whose parent contains "0000" is a city, grouped
                                        // under its province's value.
                                        var citiesInProvince = originCities[it.parent ?: ""]
                                        if (citiesInProvince == null) {
                                            citiesInProvince = mutableMapOf<String, String>()
                                            originCities.put(it.parent ?: "", citiesInProvince)
                                            cityCode = -1
                                        }
                                        citiesInProvince[it.value] = it.name
                                        cityCode += 1
                                        if (address != null && !address?.city.isNullOrEmpty()) {
                                            // The match is by name across all provinces; cityIndex
                                            // is set again below within the chosen province.
                                            if (it.name == address?.city ?: "") {
                                                cityIndex = cityCode
                                            }
                                        } else if (location != null && it.name == location.city) {
                                            cityIndex = cityCode
                                        }
                                    }

                                    else -> {
                                        // Any other entry is an area, grouped under its city's
                                        // value.
                                        var areasInCity = originAreas[it.parent ?: ""]
                                        if (areasInCity == null) {
                                            areasInCity = mutableListOf()
                                            originAreas.put(it.parent ?: "", areasInCity)
                                            areaCode = -1
                                        }
                                        areasInCity.add(it.name)
                                        areaCode += 1
                                        if (address != null && !address?.area.isNullOrEmpty()) {
                                            if (it.name == address?.area ?: "") {
                                                areaIndex = areaCode
                                            }
                                        } else if (location != null && it.name == location.district) {
                                            areaIndex = areaCode
                                        }
                                    }
                                }
                            }
                        }

                        // LinkedHashMap keeps insertion order, so the lists follow the resource's
                        // order, matching the counters above.
                        originProvinces.entries.iterator().forEach {
                            provinces.add(it.value)
                            val cityList = mutableListOf<String>()
                            val areaList = mutableListOf<MutableList<String>>()
                            val citiesInProvince = originCities[it.key]
                            citiesInProvince?.entries?.iterator()?.forEach {
                                cityList.add(it.value)
                                val areas = mutableListOf<String>()
                                val areasInCity = originAreas[it.key]
                                // A city with no area entries gets its own name as its only area,
                                // so every city has at least one third-level option; for example,
                                // a city "X" with no areas yields ["X"].
                                areasInCity?.forEach { areas.add(it) } ?: areas.add(it.value)
                                areaList.add(areas)
                            }
                            cities.add(cityList)
                            areas.add(areaList)
                        }
                        val savedCity = address?.city.takeUnless { it.isNullOrEmpty() } ?: location?.city
                        if (!savedCity.isNullOrEmpty()) {
                            // indexOf gives -1 when the city is not in the chosen province, and
                            // maxOf turns that into 0, so a saved city missing there starts the
                            // picker at the first city.
                            cityIndex = maxOf(0, cities.getOrNull(provinceIndex)?.indexOf(savedCity) ?: 0)
                        }
                        val savedArea = address?.area.takeUnless { it.isNullOrEmpty() } ?: location?.district
                        if (!savedArea.isNullOrEmpty()) {
                            // The area is looked up within the chosen province and city in the
                            // same way, and falls back to 0 when not found.
                            areaIndex = maxOf(0, areas.getOrNull(provinceIndex)?.getOrNull(cityIndex)?.indexOf(savedArea) ?: 0)
                        }
                    }
                    runOnUiThread { dataLoaded = true }
                } catch (e: ParseException) {
                    e.printStackTrace()
                } catch (e: SAXException) {
                    e.printStackTrace()
                } catch (e: ParserConfigurationException) {
                    e.printStackTrace()
                } finally {
                    try {
                        // The raw stream is closed whether parsing succeeded or threw.
                        `is`?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }.start()
    }

    private fun openAreaPicker() {
        if (!dataLoaded) {
            ToastUtils.showText(this, "正在加载地区数据")
            return
        }

        // Built only once, so later opens reuse the same lists and starting selection.
        if (pickerView == null) {
            val pickColor = CompatUtils.getColorCompat(this, R.color.wg_color_text_black)
            pickerView = OptionsPickerView.Builder(this) { options1, options2, options3, _ ->
                //返回的分别是三个级别的选中位置
                address?.province = provinces[options1] ?: ""
                address?.city = cities[options1][options2] ?: ""
                address?.area = areas[options1][options2][options3] ?: ""
                findViewById<TextView>(R.id.addr_tv_address).text = address?.getCityStr()
            }.setTitleText("城市地区").setSubCalSize(16).setSubmitColor(pickColor).setCancelColor(pickColor).setContentTextSize(14).setTitleSize(16)
                    .setSelectOptions(provinceIndex, cityIndex, areaIndex).build<Any>()
            // The three lists must stay index-aligned, because the picker reads cities[i] and
            // areas[i][j] for province i.
            pickerView?.setPicker(provinces, cities, areas)
        }
        pickerView?.show()
    }
}
