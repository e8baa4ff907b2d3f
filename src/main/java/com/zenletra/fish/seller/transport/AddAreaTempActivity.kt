/*
 * Lets the user pick provinces and a base fee for one freight-template area rule, then returns
 * them to the caller as an activity result. start passes in the province ids already in use, and
 * onCreate stores them, builds the views and fetches all areas. loadAreas flattens each area and
 * its provinces into one adapter list, disabling provinces already in use and areas whose
 * provinces are all in use. Taps on headers and provinces go through onClick to the adapter's
 * toggles. The confirm button collects the selected ItemProvince rows, checks the fee and the
 * selection, and sends ids, names and fee back with RESULT_OK.
 */
package com.zenletra.fish.seller.transport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient
import com.zenletra.fish.AreaAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.ItemArea
import com.zenletra.fish.http.entity.bean.ItemProvince
import com.zenletra.fish.http.entity.resp.ItemResp
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.util.InputUtils
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class AddAreaTempActivity : BaseActivity(), View.OnClickListener {
    private var adapter: AreaAdapter? = null
    /**
     * Filled only in confirmSelection and sent back in the result, kept in the same order as
     * provinceNames.
     */
    private val provinceIds = ArrayList<String>()
    private val provinceNames = ArrayList<String>()
    /**
     * Province ids passed in through start; loadAreas reads them to decide which rows to disable.
     */
    private var initialProvinceIds = ArrayList<String>()

    companion object launcher {
        // The same key carries the used province ids in and, from confirmSelection, the chosen ids
        // back out.
        fun start(activity: Activity, areas: ArrayList<String>, requestCode: Int) {
            val intent = Intent(activity, AddAreaTempActivity::class.java)
            intent.putStringArrayListExtra(IntentKeys.RouterKeys.keyProvinceIdList, areas)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_area)
        initialProvinceIds = intent.getStringArrayListExtra(IntentKeys.RouterKeys.keyProvinceIdList)
        initViews()
        loadAreas()
    }

    private fun initViews() {
        initNavigation(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "设置运费模板"
        findViewById<TextView>(R.id.navigation_tv_right).text = "确定"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.navigation_tv_right).setOnClickListener(this)
        findViewById<ImageView>(R.id.navigation_iv_line).visibility = View.VISIBLE

        findViewById<EditText>(R.id.trans_input_ed_base_fee).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each edit to s here fires this watcher again, so every branch trims one step and the
            // next pass checks the new text; for example, '007' loses its second character and
            // becomes '07', which then matches no branch.
            override fun afterTextChanged(s: Editable?) {
                val input = s.toString()
                when {
                    input.startsWith(".") -> {
                        // 第一位不能为'.'
                        findViewById<EditText>(R.id.trans_input_ed_base_fee).setText("")
                    }

                    input.startsWith("00") -> {
                        // 0000100格式
                        s?.delete(1, 2)
                    }

                    // Caps an amount without a decimal point at seven digits: typing an eighth, as
                    // in '12345678', removes the character at index 7 and leaves '1234567'.
                    input.length > 7 && !input.contains(".") -> {
                        s?.delete(7, 8)
                    }
                }
            }
        })
        InputUtils.limitDecimalInput(findViewById<EditText>(R.id.trans_input_ed_base_fee)!!)
        adapter = AreaAdapter()
        adapter!!.setClickListener(this)
        findViewById<RecyclerView>(R.id.rv_area_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_area_list).adapter = adapter
    }

    /**
     * Builds a flat list for the adapter in which each ItemArea header is followed by its
     * ItemProvince rows; onFinish hides the loading indicator whatever the outcome, and a null
     * body or list leaves the adapter unchanged.
     */
    private fun loadAreas() {
        showLoading()
        ApiClient.instance.service().transAreas(Empty).enqueue(object : ApiCallback<ItemResp.TransAreas>(this) {
            override fun onResponse(call: Call<ItemResp.TransAreas>, response: Response<ItemResp.TransAreas>?) {
                response?.body()?.list?.let { areas ->
                    val resultList = ArrayList<Any>()
                    areas.forEach {
                        val areaName = it.areaName
                        val itemArea = ItemArea(areaName)
                        // an area stays selectable only while some of its provinces are not yet used
                        var isEnable = true
                        it.provinceList?.forEach { 
                            if (!initialProvinceIds.contains(it.provinceId)) {
                                isEnable = false
                            }
                        }
                        // The local flag stays true only when every province is already in
                        // initialProvinceIds, so negating it disables the area in that case; an
                        // area with provinces A and B where only A was used stays enabled, and an
                        // area with a null or empty province list is disabled.
                        itemArea.isEnable = !isEnable
                        resultList.add(itemArea)
                        it.provinceList?.forEach {
                            val itemProvince = ItemProvince(areaName, it.provinceId, it.provinceName)
                            // Each province already in use is disabled on its own row, so onClick
                            // ignores taps on it.
                            initialProvinceIds?.forEach {
                                if (it == itemProvince.provinceId) {
                                    itemProvince.isEnable = false
                                }
                            }
                            resultList.add(itemProvince)
                        }
                    }
                    adapter?.setItems(resultList)
                }
            }

            override fun onFinish() {
                super.onFinish()
                hideLoading()
            }
        })
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> {
                finish()
            }
            // Adapter rows carry their ItemArea or ItemProvince in the view tag; taps on disabled
            // items are ignored, and a null name or id is passed on as an empty string.
            R.id.ll_area_title -> {
                (v.tag as? ItemArea)?.let {
                    if (it.isEnable) {
                        adapter?.toggleArea(it.areName ?: "", it.isSelected)
                    }
                }
            }
            R.id.ll_area_child -> {
                (v.tag as? ItemProvince)?.let {
                    if (it.isEnable) {
                        adapter?.toggleProvince(it.provinceId ?: "")
                    }
                }
            }
            R.id.navigation_tv_right -> {
                confirmSelection()
            }
        }
    }

    /**
     * The fee is checked before the selection is collected, so an empty fee returns before
     * provinceIds grows; the keyboard is hidden before the result is set and the screen is closed.
     */
    private fun confirmSelection() {
        val baseFee = findViewById<EditText>(R.id.trans_input_ed_base_fee)?.text?.toString() ?: ""
        if (baseFee.isEmpty()) {
            ToastHelper.toast(this, "请输入额外运费")
            return
        }

        // Reads the isSelected state of each ItemProvince row from the adapter; the type filter
        // skips the area headers.
        adapter?.getItems()?.filterIsInstance(ItemProvince::class.java)?.forEach {
            if (it.isSelected) {
                provinceIds.add(it.provinceId)
                provinceNames.add(it.provinceName)
            }
        }

        if (provinceIds.isEmpty()) {
            ToastHelper.toast(this, "请选择指定地区")
            return
        }

        // 隐藏键盘
        hideKeyboard(findViewById(R.id.trans_input_ed_base_fee))

        val intent = Intent()
        intent.putStringArrayListExtra(IntentKeys.RouterKeys.keyProvinceIdList, provinceIds)
        intent.putStringArrayListExtra(IntentKeys.RouterKeys.keyProvinceNameList, provinceNames)
        intent.putExtra(IntentKeys.RouterKeys.keyBaseFee, baseFee)
        setResult(RESULT_OK, intent)
        finish()
    }
}
