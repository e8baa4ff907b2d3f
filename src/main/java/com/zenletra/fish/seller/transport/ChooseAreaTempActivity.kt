/*
 * Lists the shop's freight templates so they can be edited, deleted or, when opened with
 * keyUseTransTemp true, handed back to the caller. loadTemplates runs on every onResume, so the
 * list is refreshed after returning from SetTransTempActivity, and it runs again after each
 * delete. It turns each template into an ItemAreaTempHead followed by one ItemAreaTemp per area
 * rule. It also records the first template's id as the one the use button returns. When the shop
 * has no templates, it opens SetTransTempActivity and closes itself.
 */
package com.zenletra.fish.seller.transport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient
import com.zenletra.fish.AreaTempAdapter2
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.ItemAreaTemp
import com.zenletra.fish.http.entity.bean.ItemAreaTempHead
import com.zenletra.fish.http.entity.resp.ItemResp
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.push.IntentKeys
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class ChooseAreaTempActivity : BaseActivity(), View.OnClickListener {
    private var adapter: AreaTempAdapter2? = null
    /**
     * Stays 0 until a non-empty list loads; after that it holds the first template's id, which the
     * tv_use_trans_temp button returns.
     */
    private var selectedTemplateId: Long = 0

    private var useTransTemp: Boolean = false

    companion object launcher {
        fun start(activity: Activity, requestCode: Int = 0, useTransTemp: Boolean = false) {
            val intent = Intent(activity, ChooseAreaTempActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.keyUseTransTemp, useTransTemp)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Passes selectMode on as useTransTemp, so both launchers open the same screen with the same
     * extra.
     */
    object ChooseAreaLauncher {
        fun start(activity: Activity, requestCode: Int = 0, selectMode: Boolean = false) = launcher.start(activity, requestCode, selectMode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_area_temp)
        useTransTemp = intent.getBooleanExtra(IntentKeys.RouterKeys.keyUseTransTemp, false)
        // Without keyUseTransTemp the use button is hidden, so the screen then only lets the user
        // edit and delete templates.
        if (!useTransTemp) {
            findViewById<TextView>(R.id.tv_use_trans_temp).visibility = View.GONE
        }
        initViews()
    }

    override fun onResume() {
        super.onResume()

        loadTemplates()
    }

    private fun initViews() {
        initNavigation(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "运费模板"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.navigation_iv_line).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_use_trans_temp).setOnClickListener(this)


        adapter = AreaTempAdapter2()
        adapter!!.setClickListener(this)
        findViewById<RecyclerView>(R.id.rv_area_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_area_list).adapter = adapter
    }

    /**
     * Queries by the current shop id with a fixed type value of 1. An empty or missing list shows
     * a toast, opens SetTransTempActivity and finishes this screen, so deleting the last template
     * also closes it.
     */
    private fun loadTemplates() {
        val params = mutableMapOf<String, Long>()
        params["shopId"] = UserManager.UserSession.shopId()
        params["type"] = 1L
        ApiClient.instance.service().freightTemplates(params).enqueue(object : ApiCallback<ItemResp.FreightTemplates>(this) {
            override fun onResponse(call: Call<ItemResp.FreightTemplates>, response: Response<ItemResp.FreightTemplates>?) {
                val list = response?.body()?.list
                if (list.isNullOrEmpty()) {
                    ToastHelper.toast(this@ChooseAreaTempActivity, "当前没有运费模版，请设置")
                    SetTransTempActivity.Launcher.start(this@ChooseAreaTempActivity)
                    finish()
                } else {
                    selectedTemplateId = list[0].freightTemplateId
                    val list1 = ArrayList<Any>()
                    list.forEach { template ->
                        list1.add(ItemAreaTempHead(template.fixFreight, template.templateName, template.freightTemplateId))
                        // areaPosition counts area rules within one template and starts again at 0
                        // for each template; comma-separated ids and names are split into lists,
                        // so '3,5' becomes ['3','5'], while a null string stays null.
                        var position = 0
                        template.templateAreaList?.forEach {
                            val areaTemp = ItemAreaTemp(template.fixFreight, it.defaultChargePrice, it.addressIds?.split(","), it.addressStrs?.split(","))
                            areaTemp.areaPosition = position++
                            list1.add(areaTemp)
                        }
                    }
                    adapter?.setItems(list1)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> {
                finish()
            }

            // Header views carry their ItemAreaTempHead in the tag; its tempId opens
            // SetTransTempActivity on that template.
            R.id.tv_area_head_edit -> {
                (v.tag as? ItemAreaTempHead)?.let { SetTransTempActivity.Launcher.start(this, it.tempId) }
            }

            R.id.tv_area_head_delete -> {
                //删除运费模版
                val dialog = WGDialog(this)
                dialog.setMessage("该模版删除后，已使用此模版的商品下单时为全部包邮～")
                dialog.setType(1)
                dialog.setLeftText("取消")
                dialog.setRightText("确定")
                // The listener is registered for the right button, and the tag is read only when
                // it fires; after the delete call responds, loadTemplates fetches the list again.
                dialog.setActionListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
                    override fun onSelected(dialog: Int, success: Boolean) {
                        (v.tag as? ItemAreaTempHead)?.let {
                            showLoading()
                            ApiClient.instance.service().deleteFreightTemplate(Pair("freightTemplateId", it.tempId))
                                .enqueue(object : ApiCallback<Empty>(this@ChooseAreaTempActivity) {
                                    override fun onResponse(call: Call<Empty>, response: Response<Empty>?) {
                                        loadTemplates()
                                    }

                                    override fun onFinish() {
                                        super.onFinish()
                                        hideLoading()
                                    }
                                })
                        }
                    }
                })
                dialog.show()
            }

            // Returns selectedTemplateId under keyTemplateId with RESULT_OK, which is 0 if no list
            // has loaded yet.
            R.id.tv_use_trans_temp -> {
                val intent = Intent()
                intent.putExtra(IntentKeys.RouterKeys.keyTemplateId, selectedTemplateId)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }
}
