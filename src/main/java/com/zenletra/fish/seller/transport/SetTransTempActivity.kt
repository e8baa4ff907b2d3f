/*
 * Runs the screen where a seller creates or edits a freight template: a template name, a base fee
 * and a list of specified-area fees shown through AreaTempAdapter. onCreate reads the id extra,
 * and when it is non-zero, loadTemplate fills the form from the server, converting cents to yuan.
 * Areas picked in AddAreaTempActivity come back through onActivityResult, and handleAreaResult
 * converts their fees to cents and appends them to the adapter. saveTemplate validates the form,
 * maps the adapter's items to request objects, and calls the edit endpoint when templateId is
 * non-zero or the add endpoint otherwise. The back arrow and the hardware back key both pass
 * through checkUnsavedChanges before the page closes.
 */
package com.zenletra.fish.seller.transport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient
import com.zenletra.fish.AreaTempAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.ItemAreaTemp
import com.zenletra.fish.http.entity.req.ItemReq
import com.zenletra.fish.http.entity.resp.ItemResp
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.util.InputUtils
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response
import kotlin.math.roundToLong

/**
 * 运费模板设置页。
 *
 * - 新建模板时 [templateId] = 0，直接展示空模板表单。
 * - 编辑已有模板时通过 [IntentKeys.RouterKeys.idKey] 传入 id，页面加载后调用
 *   [loadTemplate] 回显数据。
 *
 * 返回拦截：[checkUnsavedChanges] 在用户有输入/指定区域时弹出确认对话框。
 * 指定区域列表通过 [areaAdapter]（[AreaTempAdapter]）管理。
 */
class SetTransTempActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the specified-area rows; it is created in initViews, so it is null only before that
     * call.
     */
    private var areaAdapter: AreaTempAdapter? = null
    /**
     * Zero means a new template; any other value triggers loading on start and selects the edit
     * endpoint on save.
     */
    private var templateId : Long = 0
    /**
     * Drawn once per instance from BaseActivity.nextRequestCode; onActivityResult ignores results
     * carrying any other code, so only replies to this page's AddAreaTempActivity launch are
     * handled.
     */
    private val requestCode: Int = BaseActivity.nextRequestCode()

    companion object Launcher {
        /**
         * 启动页。传入 [templateId] = 0 表示新建，非 0 表示编辑。
         */
        fun start(activity: Activity, templateId: Long = 0) {
            val intent = Intent(activity, SetTransTempActivity::class.java)
            // The id is always put, so a new template sends 0, which onCreate reads back as the
            // new-template case.
            intent.putExtra(IntentKeys.RouterKeys.idKey, templateId)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_trans_temp)
        templateId = intent.getLongExtra(IntentKeys.RouterKeys.idKey, 0)
        initViews()
        if (templateId != 0.toLong()) {
            loadTemplate()
        }
    }

    fun initViews() {
        val navigation = findViewById<LinearLayout>(R.id.navigation)
        val navigationRl = findViewById<RelativeLayout>(R.id.navigation_rl)
        initNavigationBar(navigation, navigationRl)

        val title = findViewById<TextView>(R.id.navigation_title)

        title.text = "设置运费模板"

        val rightTv = findViewById<TextView>(R.id.navigation_tv_right)
        rightTv.text = "保存"

        val backIv = findViewById<ImageView>(R.id.navigation_iv_left)
        backIv.setOnClickListener(this)

        val rightClickArea = findViewById<TextView>(R.id.navigation_tv_right)
        rightClickArea.setOnClickListener(this)

        val iuLine = findViewById<ImageView>(R.id.navigation_iv_line)
        iuLine.visibility = View.VISIBLE

        val addTv = findViewById<TextView>(R.id.trans_tv_add_area)
        addTv.setOnClickListener(this)

        // The adapter gets this activity as its click listener; onClick handles its
        // trans_tv_delete views, whose tag is read as the row position.
        areaAdapter = AreaTempAdapter()
        areaAdapter?.setOnClickListener(this)
        val rvAreaList = findViewById<RecyclerView>(R.id.rv_area_list)
        rvAreaList.layoutManager = LinearLayoutManager(this)
        rvAreaList!!.adapter = areaAdapter

        val inputEd = findViewById<EditText>(R.id.trans_input_ed_base_fee)
        inputEd.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Edits made to the Editable here re-run this watcher, so each branch returns and lets
            // the next pass check the corrected text.
            override fun afterTextChanged(result: Editable?) {
                val text = result.toString()
                // A leading dot clears the whole field; the resulting empty text re-enters the
                // watcher and resets the adapter's base fee to 0.
                if (text.startsWith(".")) {
                    findViewById<EditText>(R.id.trans_input_ed_base_fee).setText("")
                    return
                }
                // Deleting index 1 collapses two leading zeros, e.g. "00" becomes "0" and "005"
                // becomes "05".
                if (text.startsWith("00")) {
                    result?.delete(1, 2)
                    return
                }
                // Without a dot the integer part is capped at seven digits: typing "12345678"
                // removes the eighth character, leaving "1234567".
                if (text.length > 7 && !text.contains(".")) {
                    result?.delete(7, 8)
                    return
                }
                // Accepted text is pushed to the adapter as a yuan value, e.g. "12.5" gives 12.5f;
                // an empty field pushes 0.
                if (result != null && result.length > 0) {
                    areaAdapter?.setBaseFee(result.toString().toFloat())
                } else {
                    areaAdapter?.setBaseFee(0f)
                }
            }
        })

        InputUtils.limitPriceInput(findViewById<EditText>(R.id.trans_input_ed_base_fee))
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.navigation_iv_left -> {
                // checkUnsavedChanges returns false for an empty form, so the page closes at once;
                // otherwise its dialog decides.
                if (!checkUnsavedChanges()) finish()
            }
            R.id.navigation_tv_right -> {
                saveTemplate()
            }
            R.id.trans_tv_add_area -> {
                // The province ids already used by listed areas are passed along with this page's
                // request code, so the result returns to onActivityResult.
                AddAreaTempActivity.start(this, collectProvinceIds(), requestCode)
            }
            R.id.trans_tv_delete -> {
                val dialog = WGDialog(this)
                dialog.setMessage("是否删除指定区域运费模版")
                dialog.setStyle(1)
                dialog.setLeftText("取消")
                dialog.setRightText("确定")
                // Only the right (confirm) button removes the row, and only when the tapped view's
                // tag is an Int position.
                dialog.setOnItemClickListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
                    override fun onItemClick(p: Int, focus: Boolean) {
                        if (view?.tag is Int) {
                            val position = view?.tag as Int
                            areaAdapter?.removeItem(position)
                        }
                    }
                })
                dialog.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and replies to other request codes are dropped without touching the
        // list.
        if (resultCode != RESULT_OK || requestCode != this.requestCode) return
        handleAreaResult(data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 有未保存内容时由确认对话框决定是否返回
            if (checkUnsavedChanges()) return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 收集已选择的省份编号列表，用于传递给 [AddAreaTempActivity]。
     */
    private fun collectProvinceIds(): ArrayList<String> {
        // Ids from every area are appended in list order with no de-duplication; with no adapter
        // or no areas the list is empty.
        val ids = arrayListOf<String>()
        val list = areaAdapter?.getData()
        list?.forEach {
            val p = it.provinceIds
            if (p != null) {
                ids.addAll(p)
            }
        }
        return ids
    }

    /**
     * 检查当前页面是否有未保存的输入内容（模板名称、基础运费、指定区域）。
     * 若有则弹出确认对话框，返回 `true`（表示正在处理返回事件）。
     */
    private fun checkUnsavedChanges(): Boolean {
        val inputTitle = findViewById<EditText>(R.id.trans_input_ed_name)
        // A non-empty name, a non-empty fee text or at least one area each count as unsaved
        // content, even when they were just loaded unchanged from the server.
        var hasContent = inputTitle.text?.toString()?.isNotEmpty() == true
        val inputPrice = findViewById<EditText>(R.id.trans_input_ed_base_fee)
        val priceText = inputPrice.text?.toString()
        if (priceText?.isNotEmpty() == true) hasContent = true
        val areaList = areaAdapter?.getData()
        if (areaList?.isNotEmpty() == true) hasContent = true

        if (hasContent) {
            val dialog = WGDialog(this)
            dialog.setMessage("当前页面编辑内容尚未保存")
            dialog.setStyle(1)
            dialog.setLeftText("确认返回")
            dialog.setRightText("继续编辑")
            // The right button keeps the user on the page, and the left button finishes it.
            dialog.setOnItemClickListener(WGDialog.Item.RIGHT, KeepEditingListener())
            dialog.setOnItemClickListener(WGDialog.Item.LEFT, object : DialogListener.ActionSheetListener {
                override fun onItemClick(p: Int, focus: Boolean) {
                    finish()
                }
            })
            dialog.show()
        }
        // Returning true tells both callers that the dialog now owns the exit, so onKeyDown
        // consumes the back key and onClick does not finish.
        return hasContent
    }

    /** 编辑已有模板时，拉取详情并回显到表单。 */
    private fun loadTemplate() {
        showLoading()
        // The template id is sent as the freightTemplateId pair, and the loading indicator stays
        // up until onFinish.
        ApiClient.getApi().getFreightTemplate(Pair("freightTemplateId", templateId))
            .enqueue(object : ApiCallback<ItemResp.FreightTemplateResp>(this) {
                override fun onSuccess(call: Call<ItemResp.FreightTemplateResp>, response: Response<ItemResp.FreightTemplateResp>) {
                    val areaList = arrayListOf<ItemAreaTemp>()
                    val template = response?.body()?.template
                    val inputPrice = findViewById<EditText>(R.id.trans_input_ed_base_fee)
                    // Stored cents become yuan before formatting, e.g. 1250 becomes 12.5f; a
                    // missing template or fee shows "0.00".
                    inputPrice.setText(
                        template?.fixFreight?.let {
                            PriceFormatter.FormatHolder.decimalFormat().format(it.div(100f).toFloat())
                                .toString()
                        } ?: "0.00"
                    )
                    val inputTitle = findViewById<EditText>(R.id.trans_input_ed_name)
                    inputTitle.setText(template?.templateName)
                    template?.templateAreaList?.forEachIndexed { index, areaResp ->
                        val areaIds = areaResp.addressIds?.split(",")
                        val areaStrs = areaResp.addressStrs?.split(",")
                        // Every area row carries the template-wide fixFreight in cents as its base
                        // value, alongside its own defaultChargePrice.
                        val area = ItemAreaTemp(
                            template.fixFreight,
                            areaResp.defaultChargePrice,
                            areaIds,
                            areaStrs
                        )
                        // areaPosition records the row's index in the server's order.
                        area.areaPosition = index
                        areaList.add(area)
                    }
                    // setData replaces the adapter's rows with the loaded ones.
                    areaAdapter?.setData(areaList)
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }
            })
    }

    /**
     * 处理从 [AddAreaTempActivity] 返回的指定区域数据。
     * 将返回的省份编号、区域名称与续件价格一并转换为 [ItemAreaTemp] 并加入列表。
     */
    private fun handleAreaResult(data: Intent?) {
        hideKeyboard(findViewById<EditText>(R.id.trans_input_ed_base_fee))
        // A missing moreFee extra counts as 0.
        val moreFee = (data?.getStringExtra(IntentKeys.RouterKeys.moreFeeKey)?.toFloat() ?: 0f)
        val tempIds = data?.getStringArrayListExtra(IntentKeys.RouterKeys.provinceIdsKey)
        val tempNames = data?.getStringArrayListExtra(IntentKeys.RouterKeys.provinceNamesKey)
        val basePrice = findViewById<EditText>(R.id.trans_input_ed_base_fee)
        var base: Float = 0f
        // The current base fee is read as typed, so an empty field yields 0.
        if (basePrice.getText() != null && basePrice.getText().length > 0) {
            base = findViewById<EditText>(R.id.trans_input_ed_base_fee).text?.toString()?.toFloat() ?: 0f
        }
        // Yuan are converted to cents and rounded to the nearest cent. For example, base
        // 12.5 becomes 1250 and moreFee 8 becomes 800.
        val tempModel = ItemAreaTemp(
            (base * 100f).roundToLong(),
            (moreFee * 100).roundToLong(),
            tempIds,
            tempNames
        )
        // The new area is appended, so repeated picks add separate rows.
        areaAdapter?.addItem(tempModel)
    }

    /** 保存模板：校验名称与基础运费，组装请求并调用新建或编辑接口。 */
    private fun saveTemplate() {
        val name = findViewById<EditText>(R.id.trans_input_ed_name).text?.toString()
        if (name.isNullOrEmpty()) {
            ToastHelper.Toaster.show(this, "请输入模板名称")
            return
        }

        val basePrice = findViewById<EditText>(R.id.trans_input_ed_base_fee).text?.toString()
        // A value that parses to zero, such as "0" or "0.00", blocks saving the same way an empty
        // field does.
        val minorV = if (basePrice.isNullOrEmpty()) 0f else basePrice.toFloat()
        if (minorV == 0.0f) {
            ToastHelper.Toaster.show(this, "请输入基础运费")
            return
        }
        val list = arrayListOf<ItemReq.SpecifyAreaFreght>()
        val areaList = areaAdapter?.getData()
        areaList?.forEach {
            // Each row's province ids are copied into a new mutable list, and its moreFee value is
            // passed on unchanged.
            val itemAreaFreight = ItemReq.SpecifyAreaFreght(it.provinceIds?.toMutableList(), it.moreFee)
            list.add(itemAreaFreight)
        }

        showLoading()
        // A non-zero templateId selects the edit request, which also carries the id; otherwise the
        // add request is built from the same fields.
        if (templateId != 0.toLong()) {
            // The base fee is sent in cents, e.g. 12.5 becomes 1250.
            val template = ItemReq.EditFreightTemplate(
                (minorV * 100).roundToLong(),
                UserManager.UserSession.getShopId(),
                templateId,
                list,
                name,
                1
            )
            ApiClient.getApi().editFreightTemplate(template)
                .enqueue(object : ApiCallback<Empty>(this) {
                    override fun onSuccess(call: Call<Empty>, response: Response<Empty>) {
                        ToastHelper.Toaster.show(this@SetTransTempActivity, "模板编辑成功")
                        // On success this page finishes and the template list opens in
                        // non-selecting mode.
                        finish()
                        ChooseAreaTempActivity.ChooseAreaLauncher.start(this@SetTransTempActivity, selectMode = false)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideLoading()
                    }
                })
        } else {
            val add = ItemReq.AddFreightTemplate(
                (minorV * 100).roundToLong(),
                UserManager.UserSession.getShopId(),
                list,
                name,
                1
            )
            ApiClient.getApi().addFreightTemplate(add)
                .enqueue(object : ApiCallback<Empty>(this) {
                    // The add path ends the same way as the edit path, differing only in its toast
                    // text.
                    override fun onSuccess(call: Call<Empty>, response: Response<Empty>) {
                        ToastHelper.Toaster.show(this@SetTransTempActivity, "模板保存成功")
                        finish()
                        ChooseAreaTempActivity.ChooseAreaLauncher.start(this@SetTransTempActivity, selectMode = false)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideLoading()
                    }
                })
        }
    }

    /**
     * Listener for the "continue editing" button; its empty body leaves the form exactly as it is.
     */
    internal class KeepEditingListener : DialogListener.ActionSheetListener {
        override fun onItemClick(p: Int, focus: Boolean) {
        }
    }
}
