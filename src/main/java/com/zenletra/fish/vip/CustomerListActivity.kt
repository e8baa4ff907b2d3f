/*
 * Shows a paged list of accounts in one of four modes chosen by listType: 1 is the user's own
 * list, 2 the list under one directly linked account, 3 members added in a chosen month, and 4
 * non-members. start() packs the mode, account id and display name into the intent, and onCreate
 * reads them back, builds the views and requests the first page. Further pages load as the list is
 * scrolled near its end, and some row clicks open other modes of this same screen. Loading shares
 * pageState and the refresh and retry pending state with BaseActivity, and hasMore stops paging
 * once a page comes back empty.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenletra.common.widget.ToastUtils
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.CompatUtils
import com.zenletra.fish.MemberCenterApi
import com.zenletra.fish.MemberListAdapter
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.http.entity.bean.CustomerInfo
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.util.ClipboardHelper
import com.zenletra.fish.util.DateUtil
import com.zenletra.network.AppConfig

import java.util.Date
import java.util.LinkedHashMap

import retrofit2.Call
import retrofit2.Response

class CustomerListActivity : BaseActivity(), View.OnClickListener {

    private var adapter: MemberListAdapter? = null
    private var pickerView: com.bigkoo.pickerview.TimePickerView? = null

    /**
     * Account id of the directly linked partner; 0 means none, and it is sent to the server only
     * when positive.
     */
    private var directlyId: Long = 0

    /**
     * Screen mode, 1 to 4, which picks the title, whether the month bar shows and which request
     * loadData sends.
     */
    private var listType = 1

    private var memberName = ""

    /**
     * Cleared by populateList when a page arrives empty or null; once it is false, the scroll
     * listener stops requesting pages.
     */
    private var hasMore = true

    /**
     * Six-digit year-month text from the picker, sent as the month parameter in mode 3; it stays
     * empty until a month is picked.
     */
    private var month = ""

    companion object {

        /**
         * The defaults open mode 1 with no linked account, and onCreate reads the extras back with
         * the same keys and defaults.
         */
        fun start(activity: Activity, listType: Int = 1, directlyId: Long = 0, memberName: String = "") {
            val intent = Intent(activity, CustomerListActivity::class.java)
            intent.putExtra(UriRouter.getTypeKey(), listType)
            intent.putExtra(UriRouter.getAuthIdKey(), directlyId)
            //直接合作id
            intent.putExtra(UriRouter.getTabNameKey(), memberName)
            //直接合作者名称
            activity.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_customer_list)

        listType = intent.getIntExtra(UriRouter.getTypeKey(), 1)
        directlyId = intent.getLongExtra(UriRouter.getAuthIdKey(), 0)
        memberName = intent.getStringExtra(UriRouter.getTabNameKey()) ?: ""
        initViews()
        loadData(true)
    }

    override fun onClick(v: View?) {
        // Branches are tested in order. Those that also check the tag type do nothing when the tag
        // has another type, because each view id matches only one branch.
        when {
            v == null -> {
            }
            v.id == R.id.navigation_iv_left -> {
                finish()
            }
            // Only mode 1 leads on to other modes: this row opens mode 4, and item_ly_new opens
            // mode 3.
            v.id == R.id.item_ly_other -> {
                if (listType == 1) {
                    CustomerListActivity.start(this, 4)
                }
            }
            v.id == R.id.item_tv_other_label && v.tag is String -> {
                if (listType == 2) {
                    val dialog = WGDialog(this)
                    dialog.setMessage(v.tag as String)
                    dialog.setRightText("确定")
                    dialog.show()
                }
            }
            v.id == R.id.item_ly_new -> {
                if (listType == 1) {
                    CustomerListActivity.start(this, 3)
                }
            }
            // Opens mode 2 for the tapped account, passing its userId as directlyId and its
            // nickname, or an empty string, for the title.
            v.id == R.id.item_tv_group -> if (v.tag is AccountInfo) {
                val accountInfo = v.tag as AccountInfo
                CustomerListActivity.start(this, 2, accountInfo.userId, accountInfo.nickName ?: "")
            }
            v.id == R.id.vip_tv_month -> {
                showMonthPicker()
            }
            v.id == R.id.item_tv_wechat_copy && v.tag is String -> {
                ClipboardHelper.copyToClipboard(this, v.tag as String)
                ToastUtils.showText(this, "复制成功")
            }
            v.id == R.id.item_tv_phone_dial && v.tag is String -> {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + v.tag)
                // Starting ACTION_DIAL with no app to handle it would throw, so the intent is sent
                // only when resolveActivity finds a handler.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
        }
    }

    private fun initViews() {
        adjustTitle(findViewById<LinearLayout>(R.id.navigation), findViewById<RelativeLayout>(R.id.navigation_rl))
        setLightStatusBar(false)
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.navigation_iv_left).setImageResource(R.drawable.ic_nav_back_white)
        findViewById<ImageView>(R.id.navigation_iv_trans).setAlpha(0f)
        findViewById<ImageView>(R.id.navigation_iv_line).setAlpha(0f)
        findViewById<TextView>(R.id.navigation_title).setTextColor(CompatUtils.getColorCompat(this, R.color.wg_color_text_white))
        findViewById<TextView>(R.id.navigation_title).text = when (listType) {
            1 -> "我的星粉"
            2 -> memberName.maskName() + "的星粉"
            3 -> "新增会员"
            4 -> "非会员"
            else -> "我的星粉"
        }
        // Only mode 3 shows the month bar, first labelled with the server's current year and month
        // in the yyyy年MM月 pattern.
        if (listType == 3) {
            findViewById<LinearLayout>(R.id.vip_ly_month).visibility = View.VISIBLE
            findViewById<TextView>(R.id.vip_tv_month).setOnClickListener(this)
            findViewById<TextView>(R.id.vip_tv_month).text = DateUtil.formatMillisWithPattern(AppConfig.serverTime,"yyyy年MM月")
        } else {
            findViewById<LinearLayout>(R.id.vip_ly_month).visibility = View.GONE
        }

        // The flag passed here is true only when the mode is not 2 and no directlyId was given.
        adapter = MemberListAdapter((listType == 2 || directlyId != 0L).not())
        adapter?.setOnClickListener(this)
        findViewById<RecyclerView>(R.id.vip_recycler_view).adapter = adapter

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.vip_recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.vip_recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val totalItemCount = layoutManager.itemCount
                // Pages are fetched only while hasMore is set and at least 4 items are loaded.
                // With 20 items, a load starts once lastVisibleItemPosition reaches 18.
                if (hasMore
                        && totalItemCount - lastVisibleItemPosition <= 2
                        && totalItemCount > lastVisibleItemPosition
                        && totalItemCount >= 4) {
                    // Scroll callbacks fire repeatedly, and loadData's pending check is what holds
                    // back overlapping requests.
                    loadData(false)
                }
            }
        })
    }

    private fun loadData(first: Boolean) {
        // A load is skipped while an earlier refresh or retry is pending. Otherwise the first page
        // is marked with requestRefresh and later pages with requestRetry, and each list
        // callback's onFinished calls runPendingActions when its request ends.
        if (isRefreshPending() || isRetryPending()) {
            return
        }
        if (first) {
            requestRefresh()
        } else {
            requestRetry()
        }
        when (listType) {
            1, 2 -> {
                // Modes 1 and 2 send two requests: a summary from getStarCenter that goes to
                // adapter.setCustomerInfo, and the member list with isMember 1. Only the list
                // request overrides onFinished.
                val starParams = LinkedHashMap<String, Long>()
                if (directlyId > 0) {
                    starParams["directlyId"] = directlyId
                }
                MemberCenterApi.holder.getApiService().getStarCenter(starParams).enqueue(object : CommonCallback<CustomerInfo>(this) {
                    override fun onSuccess(call: Call<CustomerInfo>?, response: Response<CustomerInfo>?) {
                        val customer = response?.body()
                        if (customer != null) {
                            adapter?.setCustomerInfo(customer)
                        }
                    }
                })
                val params = LinkedHashMap<String, Any>()
                if (directlyId > 0) {
                    params["directlyId"] = directlyId
                }
                params["page"] = pageState
                params["isMember"] = 1
                MemberCenterApi.holder.getApiService().searchMemberStar(params).enqueue(object : CommonCallback<CommonList<AccountInfo>>(this) {
                    override fun onSuccess(call: Call<CommonList<AccountInfo>>?, response: Response<CommonList<AccountInfo>>?) {
                        val list = response?.body()
                        if (list != null) {
                            populateList(list.list)
                            // pageState advances only when a body arrives, so a failed or
                            // empty-bodied response leaves the same page to be requested again.
                            pageState++
                        }
                    }

                    override fun onFinished() {
                        runPendingActions()
                    }
                })
            }
            3 -> {
                val params = LinkedHashMap<String, Any>()
                if (directlyId > 0) {
                    params["directlyId"] = directlyId
                }
                params["page"] = pageState
                params["month"] = month
                MemberCenterApi.holder.getApiService().searchMonthAddMember(params).enqueue(object : CommonCallback<CommonList<AccountInfo>>(this) {
                    override fun onSuccess(call: Call<CommonList<AccountInfo>>?, response: Response<CommonList<AccountInfo>>?) {
                        val list = response?.body()
                        if (list != null) {
                            populateList(list.list)
                            // The total-count label is set only from page 1, checked before
                            // pageState advances.
                            if (pageState == 1) {
                                findViewById<TextView>(R.id.vip_tv_count).text = "新增会员人数：${list.total}"
                            }
                            pageState++
                        }
                    }

                    override fun onFinished() {
                        runPendingActions()
                    }
                })
            }
            // Mode 4 sends isMember 2 and no directlyId, whatever directlyId holds.
            4 -> {
                val params = LinkedHashMap<String, Any>()
                params["page"] = pageState
                params["isMember"] = 2
                MemberCenterApi.holder.getApiService().searchMemberStar(params).enqueue(object : CommonCallback<CommonList<AccountInfo>>(this) {
                    override fun onSuccess(call: Call<CommonList<AccountInfo>>?, response: Response<CommonList<AccountInfo>>?) {
                        val list = response?.body()
                        if (list != null) {
                            populateList(list.list)
                            pageState++
                        }
                    }

                    override fun onFinished() {
                        runPendingActions()
                    }
                })
            }
        }
    }

    private fun populateList(list: List<AccountInfo>?) {
        // Page 1 replaces the adapter's items, and every later page is appended.
        if (pageState == 1) {
            adapter?.replaceItems(list)
        } else {
            adapter?.appendItems(list)
        }
        // The safe call makes a null list give null == false, which is false, and an empty list
        // gives true == false, also false; only a non-empty page leaves hasMore true.
        hasMore = list?.isNullOrEmpty() == false
    }

    private fun showMonthPicker() {
        if (pickerView == null) {
            // Built on first use and reused on later taps. The range offers years 2019 to 2100,
            // and the setType flags enable only the year and month columns.
            pickerView = com.bigkoo.pickerview.TimePickerView.Builder(this, object : com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener {

                override fun onTimeSelect(date: Date, v: View?) {
                    // The label uses yyyy年MM月, while month gets the compact yyyyMM form that the
                    // mode 3 request sends; a first-page load is then requested.
                    findViewById<TextView>(R.id.vip_tv_month).text = DateUtil.formatMillisWithPattern(date!!.time,"yyyy年MM月")
                    month = DateUtil.formatMillisWithPattern(date.time,"yyyyMM")
                    loadData(true)
                }

            }).setRange(2019, 2100).setType(booleanArrayOf(true, true, false, false, false, false)).build()
        }
        pickerView?.show()
    }

    /**
     * Keeps at most six characters and adds **, so a nine-character name ABCDEFGHI shows as
     * ABCDEF**, while names of six or fewer characters are shown unchanged.
     */
    private fun String.maskName(): String {
        return if (this.length > 6) {
            this.substring(0, 6) + "**"
        } else {
            this
        }
    }

}
