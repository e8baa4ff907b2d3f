/*
 * Collects the courier and tracking number for a returned item and submits them. The screen is
 * started for a result: onCreate reads the sub-order and sku from the intent and loads the company
 * list, and the picker can open only after that list has arrived. Picking an entry sets
 * selectedCompany and its label. Submit checks both inputs, posts the company's display name and
 * code with the trimmed number, and on a non-null response sets RESULT_OK and finishes, which the
 * caller takes as the signal to reload.
 */
package com.zenletra.fish.order.refund

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient2
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.ExpressResp
import com.zenletra.fish.push.WGRouter
import com.zenletra.network.base.Empty
import kotlinx.android.synthetic.main.activity_refund_express.*
import retrofit2.Call
import retrofit2.Response

class RefundExpressActivity: BaseActivity(), View.OnClickListener {

    companion object {

        fun start(activity: Activity, suborderNo: String, skuId: Long, requestCode: Int) {
            val intent = Intent(activity, RefundExpressActivity::class.java)
            intent.putExtra(WGRouter.KEY_ORDER_ID, suborderNo)
            intent.putExtra(WGRouter.KEY_SKU_ID, skuId)
            // The caller passes its own request code and checks it in onActivityResult to know
            // this screen finished.
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var subOrderNo: String = ""
    private var skuId: Long = 0
    private var logisticsNo: String = ""
    /**
     * Stays null until loadCompanies succeeds with a non-null list; while it is null, tapping the
     * company field does nothing.
     */
    private var companies: List<ExpressResp.Company>? = null
    private var pickerView: OptionsPickerView<Any>? = null
    /**
     * Set only by the picker listener; checkInput refuses to submit while it is null.
     */
    private var selectedCompany: ExpressResp.Company? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund_express)
        subOrderNo = intent.getStringExtra(WGRouter.KEY_ORDER_ID)
        skuId = intent.getLongExtra(WGRouter.KEY_SKU_ID, 0)
        initViews()
        loadCompanies()
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.navigation_iv_left -> {
                finish()
            }
            v?.id == R.id.refund_tv_company -> {
                showCompanyPicker()
            }
            v?.id == R.id.refund_tv_submit -> {
                // Validation runs first, so a request is sent only with a company chosen and a
                // non-blank number.
                if(checkInput()) {
                    submitLogistics()
                }
            }
        }
    }

    private fun initViews() {
        setupNavigation(
            findViewById(R.id.navigation),
            findViewById(R.id.navigation_rl)
        )
        findViewById<TextView>(R.id.navigation_title).apply {
            text = "填写退货物流"
        }
        findViewById<ImageView>(R.id.navigation_iv_left).apply {
            setOnClickListener(this@RefundExpressActivity)
        }
        findViewById<TextView>(R.id.refund_tv_company).setOnClickListener(this)
        findViewById<TextView>(R.id.refund_tv_submit).setOnClickListener(this)
    }

    private fun loadCompanies() {
        ApiClient2.api().expressCompanies(Empty).enqueue(object : ApiCallback<ExpressResp>(this) {
            override fun onSuccess(
                call: Call<ExpressResp>?,
                response: Response<ExpressResp>?
            ) {
                response?.body()?.let {
                    // A null list leaves companies unset, so the picker stays unavailable.
                    it.list?.let {
                        this@RefundExpressActivity.companies = it
                    }
                }
            }
        })
    }

    private fun submitLogistics() {
        // checkInput has already ensured this is non-null, so the let block always runs when
        // reached from onClick.
        selectedCompany?.let {
            val body = mutableMapOf<String, Any>()
            body.put("subOrderNo", subOrderNo)
            body.put("skuId", skuId)
            body.put("logisticsCompany", it.display)
            body.put("logisticsCompanyCode", it.value)
            // The number is read again at submit time and trimmed the same way checkInput trimmed
            // it.
            body.put("logisticsNo", refund_ed_number.text.toString().trim())
            ApiClient2.api().submitLogistics(body).enqueue(object : ApiCallback<Empty>(this) {
                override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                    response?.body()?.let {
                        ToastHelper.Toaster.show(this@RefundExpressActivity, "提交成功")
                        // The result is set before finish so the caller's onActivityResult
                        // receives RESULT_OK.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            })
        }
    }

    private fun showCompanyPicker() {
        // Copied to a local so the null check smart-casts and the listener below captures a
        // non-null list.
        val companies = this.companies
        if (companies != null) {
            // The picker is built once and reused; its listener keeps the list that existed at the
            // first build.
            if (pickerView == null) {
                val color = ColorResolver.resolve(this, R.color.wg_color_text_black)
                // getOrNull yields null for an index outside the list, which clears the selection
                // and leaves the label as it was.
                pickerView = OptionsPickerView.Builder(this, OptionsPickerView.OnOptionsSelectListener { options1: Int, _: Int, _: Int, _: View? ->
                    this@RefundExpressActivity.selectedCompany = companies.getOrNull(options1)
                    this@RefundExpressActivity.selectedCompany?.let {
                        refund_tv_company.text = it.display
                    }
                }).setTitleText("物流公司")
                      .setSubCalSize(16)
                      .setSubmitColor(color)
                      .setCancelColor(color)
                      .setContentTextSize(14)
                      .setTitleSize(16)
                      .build()
            }
            // The items are the display names in list order, so the picked index options1 lines up
            // with the same index in companies.
            pickerView?.setPicker(companies.map { it.display})
            pickerView?.show()
        }
    }

    private fun checkInput(): Boolean {
        // The checks run in order, company first and then number, and the first failure shows a
        // toast and stops.
        if (selectedCompany == null) {
            ToastHelper.Toaster.show(this, "请选择物流公司")
            return false
        }

        val logisticsNo = refund_ed_number.text.toString().trim()
        if (logisticsNo.isEmpty()) {
            ToastHelper.Toaster.show(this, "请填写物流单号")
            return false
        }
        return true
    }
}
