/*
 * Collects shipping details for one sub-order and submits them to the server. A caller opens it
 * through start with a sub-order number and a request code. onCreate then reads that number, wires
 * the views, fills the fixed delivery-type options and requests the courier list asynchronously.
 * Picker choices and the tracking-number field write into the activity's fields, and each change
 * re-runs updateNextButton to decide whether submission is allowed. Submitting packs those fields
 * into one request; on success the screen sets RESULT_OK and closes so the caller can react.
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient2
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.req.SellerReq
import com.zenletra.fish.push.WGRouter
import com.zenletra.fish.widget.OptionPicker
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class SellerTransInputActiivty : BaseActivity(), View.OnClickListener {

    companion object Launcher {

        /**
         * Uses startActivityForResult so the caller receives RESULT_OK under requestCode after a
         * successful submission.
         */
        fun start(activity: Activity, subOrderNo: String, requestCode: Int) {
            val intent = Intent(activity, SellerTransInputActiivty::class.java)
            intent.putExtra(WGRouter.KEY_SUB_ORDER_ID, subOrderNo)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Starts at 0, the value of the first entry in logisticsTypes, so before any choice the screen
     * behaves as that type and requires company and tracking number.
     */
    private var logisticsType: Int = 0

    /**
     * Filled by loadTransCompanies; the company picker maps a selected row back to this list by
     * position.
     */
    private val companies = mutableListOf<SellerReq.TransCompany>()
    private val logisticsTypes = mutableListOf<SellerReq.LogisticsType>()
    private var companyPicker: OptionsPickerView<Any>? = null
    private var typePicker: OptionsPickerView<Any>? = null

    /**
     * These stay empty until a company is chosen or text is typed, and empty values keep the
     * submit button disabled while logisticsType is 0.
     */
    private var companyId = ""
    private var companyName = ""
    private var logisticsValue = ""
    private var subOrderId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seller_trans_input)
        // Read from the extra put by start and sent back in the submit request.
        subOrderId = intent.getStringExtra(WGRouter.KEY_SUB_ORDER_ID)
        initViews()

        // Types are local and ready at once, but companies arrive later from the network, which is
        // why showCompanyPicker checks for an empty list.
        populateLogisticsTypes()
        loadTransCompanies()
    }


    fun initViews() {
        initNavigation(findViewById<LinearLayout>(R.id.navigation), findViewById<RelativeLayout>(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "填写发货物流";

        findViewById<ImageView>(R.id.navigation_iv_line).visibility = View.VISIBLE;

        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this);

        findViewById<LinearLayout>(R.id.ll_trans_type).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_trans_company).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        findViewById<EditText>(R.id.ed_trans_id).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Stores the current text as is, so clearing the field empties logisticsValue and
                // disables submission again for type 0.
                logisticsValue = s.toString()
                updateNextButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, before: Int) {}

        })
        // Runs once at setup, so the button starts disabled: type 0 with no tracking number and no
        // company.
        updateNextButton()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> {
                finish()
            }
            R.id.ll_trans_type -> {
                showLogisticsTypePicker()
            }
            R.id.ll_trans_company -> {
                showCompanyPicker()
            }
            R.id.tv_next -> {
                submitLogistics()
            }
        }
    }


    private fun populateLogisticsTypes() {
        // Order matters: the picker shows the display strings in this order and maps option1 back
        // by index, so row 0 yields value 0 and row 1 yields -1.
        logisticsTypes.add(SellerReq.LogisticsType("快递", 0))
        logisticsTypes.add(SellerReq.LogisticsType("到店自取", -1))
    }

    private fun loadTransCompanies() {
        showLoading()
        ApiClient2.service().transCompanies(Empty)
            .enqueue(object : ApiCallback<SellerReq.TransCompanys>(this) {
                override fun onSuccess(
                    call: Call<SellerReq.TransCompanys>,
                    response: Response<SellerReq.TransCompanys>?,
                ) {
                    // A null response, body or list leaves companies empty, so the company picker
                    // keeps showing the loading toast instead of opening.
                    response?.body()?.list?.let {
                        companies.addAll(it)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }
            })
    }

    private fun showLogisticsTypePicker() {
        hideKeyboard(findViewById(R.id.ll_trans_company))
        // Built once and reused; its option list is fixed from logisticsTypes at creation.
        if (typePicker == null) {
            typePicker = OptionPicker().create(
                this,
                logisticsTypes.map { it.display }
            )
                .setOnOptionSelectedListener(object : OptionPicker.OnOptionSelectedListener {
                    override fun onOptionSelected(option1: Int, option2: Int, option3: Int) {
                        // option1 is the row index in the displayed list, which was mapped from
                        // logisticsTypes in the same order.
                        val type = logisticsTypes[option1]
                        logisticsType = type.value
                        findViewById<TextView>(R.id.tv_trans_type).text = "${type.display}  "

                        findViewById<TextView>(R.id.tv_trans_type).setTextColor(
                            ColorResolver.resolve(
                                this@SellerTransInputActiivty,
                                R.color.wg_color_black
                            )
                        )
                        updateNextButton()
                    }
                }).build()
        }
        typePicker?.show()
    }

    private fun showCompanyPicker() {
        hideKeyboard(findViewById(R.id.ll_trans_company))
        // Blocks opening until companies have arrived; because the picker is created only once,
        // this also keeps it from being built from an empty list.
        if (companies.isEmpty()) {
            ToastHelper.Toaster.show(
                this,
                "物流公司加载中"
            )
            return
        }

        if (companyPicker == null) {
            companyPicker = OptionPicker().create(
                this,
                companies.map { it.display }
            )
                .setOnOptionSelectedListener(object : OptionPicker.OnOptionSelectedListener {
                    override fun onOptionSelected(option1: Int, option2: Int, option3: Int) {
                        val company = companies[option1]
                        // Id and name are kept separately because the submit request sends both
                        // and updateNextButton checks both.
                        companyId = company.value
                        companyName = company.display
                        findViewById<TextView>(R.id.tv_trans_company).text =
                            "${company.display}  "

                        findViewById<TextView>(R.id.tv_trans_company).setTextColor(
                            ColorResolver.resolve(
                                this@SellerTransInputActiivty,
                                R.color.wg_color_black
                            )
                        )
                        updateNextButton()
                    }
                }).build()
        }
        companyPicker?.show()
    }

    private fun submitLogistics() {
        showLoading()
        // Fields are sent as they stand, so with type -1 the company and tracking values may still
        // be empty strings.
        val writeLogistics = SellerReq.WriteLogistics(
            companyId,
            companyName,
            logisticsValue,
            logisticsType,
            subOrderId
        )
        val logisticsReq = SellerReq.LogisticsReq(writeLogistics)
        ApiClient2.service().logistics(logisticsReq).enqueue(object : ApiCallback<Empty>(this) {
            override fun onSuccess(call: Call<Empty>, response: Response<Empty>?) {
                ToastHelper.Toaster.show(this@SellerTransInputActiivty, "发货成功")
                // Reports success to the activity that called start, then closes this screen.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFinish() {
                super.onFinish()
                hideLoading()
            }

        })
    }

    // Express delivery (type 0) needs tracking number and company; other types can submit right away
    private fun updateNextButton() {
        // Example: with type 0, tracking "123" typed but no company picked, companyName is empty
        // so the button stays disabled; choosing type -1 enables it regardless.
        if (logisticsType == 0) {
            findViewById<TextView>(R.id.tv_next).isEnabled =
                logisticsValue.isNotEmpty() && companyName.isNotEmpty() && companyId.isNotEmpty()
        } else {
            findViewById<TextView>(R.id.tv_next).isEnabled = true
        }
    }
}
