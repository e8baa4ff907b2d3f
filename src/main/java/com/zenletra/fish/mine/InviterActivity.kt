/*
 * Shows the user's inviter and a WeChat-id form in a two-tab ViewPager, with a RecyclerView tab
 * strip kept in step with the pager in both directions. Every click ends up in onClick, whether it
 * comes from the navigation icon, a tab item or the pager adapter. onClick switches tabs, opens
 * InviteActivity to change the inviter, copies the inviter's WeChat id, or submits the edited id.
 * A changed inviter returns through onActivityResult and refreshes the pager. A submitted id goes
 * through updateWeixin, which saves the returned member into UserSession and closes the screen.
 */
package com.zenletra.fish.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient
import com.zenletra.fish.NicknamePagerAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.app.TabAdapter
import com.zenletra.fish.home.InviteActivity
import com.zenletra.fish.http.entity.resp.LoginResp
import com.zenletra.fish.util.ClipboardUtil
import kotlinx.android.synthetic.main.activity_inviter.*
import retrofit2.Call
import retrofit2.Response

class InviterActivity : BaseActivity(), View.OnClickListener {

    companion object

    private var tabAdapter: TabAdapter? = null
    private var pagerAdapter: NicknamePagerAdapter? = null

    /**
     * Passed to InviteActivity.start and compared in onActivityResult, so a result only counts
     * when it carries this same code.
     */
    private val requestCode = BaseActivity.inviterRequestCode()
    private val tabTitles = arrayListOf(
        "我的邀请人",
        "我的微信号"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inviter)
        initViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return carrying this activity's request code shows the toast and
        // refreshes the pager; other codes and cancels go straight to the base class.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            ToastHelper.show(this, "修改成功")
            pagerAdapter?.notifyDataSetChanged()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.navigation_iv_left -> {
                finish()
            }
            // Tab items carry their position as an Int tag, and items without one are skipped by
            // the type check; the same index sets both the tab highlight and the pager page.
            v?.id == R.id.item_tv_tab && v.tag is Int -> {
                val index = v.tag as Int
                tabAdapter?.setSelectedPosition(index)
                view_pager.currentItem = index
            }
            v?.id == R.id.layou_modify -> {
                // Shop owners cannot change their inviter and only get a toast.
                if (!UserSession.isShopOwner()) {
                    InviteActivity.start(this, requestCode)
                } else {
                    ToastHelper.show(this, "店主无法修改邀请人")
                }
            }
            v?.id == R.id.tv_wx_copy -> {
                val wx = UserSession.getAccount().inviter
                // Nothing is copied when there is no inviter, and a missing WeChat id copies an
                // empty string.
                if (wx != null) {
                    ClipboardUtil.copy(this, wx.weiXin ?: "")
                    ToastHelper.show(this, "复制成功")
                }
            }
            v?.id == R.id.btn_submit -> {
                val view = pagerAdapter?.getCurrentView()
                // The id is read from the nickname field on the pager's current page, so whichever
                // page is showing supplies the submitted text.
                if (view != null) {
                    val nickname = view.findViewById<EditText>(R.id.item_ed_nickname)
                    updateWeixin(nickname.editableText.toString())
                }
            }
        }
    }

    private fun initViews() {

        setupNavigation(navigation, navigation_rl)

        navigation_title.text = "我的邀请人"
        navigation_iv_left.setOnClickListener(this)

        tabAdapter = TabAdapter(tabTitles, R.layout.item_order_tab).apply {
            itemClickListener = this@InviterActivity
        }
        recycler_view.adapter = tabAdapter
        // Using the title count as the span count puts every tab side by side in a single row.
        recycler_view.layoutManager = GridLayoutManager(this, tabAdapter?.datas?.size ?: 0)

        pagerAdapter = NicknamePagerAdapter().apply {
            // Hands the activity to the pager adapter as its click listener; initViews binds
            // layou_modify, tv_wx_copy and btn_submit nowhere else.
            setOnClickListener(this@InviterActivity)
        }
        view_pager.adapter = pagerAdapter
        // With state saving off, the pager does not restore its own saved state when the activity
        // is recreated.
        view_pager.isSaveEnabled = false
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Swiping keeps the tab strip in step: the selected tab follows the page and the strip
            // scrolls to show it.
            override fun onPageSelected(position: Int) {
                tabAdapter?.setSelectedPosition(position)
                recycler_view.smoothScrollToPosition(position)
            }
        })
    }

    private fun updateWeixin(wx: String) {
        val params = mutableMapOf<String, Any?>()
        // The request sends the stored user id under udid and the new WeChat id under weiXin.
        params["udid"] = UserSession.getAccount().userId
        params["weiXin"] = wx
        ApiClient.api().updateUserInfo(params).enqueue(object : ApiCallback<LoginResp>(this) {
            override fun onSuccess(call: Call<LoginResp>?, response: Response<LoginResp>?) {
                // Only a response carrying a member updates the session; otherwise there is no
                // toast and the screen stays open.
                response?.body()?.member?.let {
                    ToastHelper.show(this@InviterActivity, "修改成功")
                    // keep the current token when the server returns none
                    if (it.token.isNullOrEmpty()) {
                        it.token = UserSession.getAccount().token
                    }
                    UserSession.saveAccount(it)
                    finish()
                }
            }
        })
    }
}
