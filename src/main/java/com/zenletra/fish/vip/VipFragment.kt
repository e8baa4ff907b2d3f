/*
 * Member-center tab that shows the signed-in member's profile, level badge and sales statistics,
 * and routes taps on its tiles to the matching screens. The inflated layout is cached in rootView
 * and reused whenever the fragment's view is recreated. A viewCreated flag is set once initViews
 * has bound the listeners and cleared in onDestroyView. Each time the tab becomes visible with a
 * live view, loadStats starts two independent network calls: a token login whose success refreshes
 * the profile, and a statistics request that fills the counters. Both callbacks check viewCreated
 * before they touch views, because either may return after the view is destroyed.
 */
package com.zenletra.fish.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.ImageLoader
import com.zenletra.common.widget.ToastUtils
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MemberCenterApi
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseFragment
import com.zenletra.fish.home.H5Activity
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.http.entity.resp.StatResp
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.share.ShareActivity
import com.zenletra.fish.util.ClipboardHelper
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class VipFragment : BaseFragment(), View.OnClickListener {
    /**
     * Kept across view destruction so the same inflated hierarchy is returned on the next
     * onCreateView instead of being inflated again.
     */
    private var rootView: View? = null
    /**
     * True only between the end of initViews and onDestroyView; it gates loading and every view
     * update made from asynchronous callbacks.
     */
    private var viewCreated = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_vip, container, false)
        }
        // A reused rootView may still belong to the container from an earlier attach, and Android
        // refuses to add a view that already has a parent, so it is detached first.
        val parent = rootView?.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(rootView)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Loading depends on both conditions, so a visibility hint that arrives before initViews
        // has finished loads nothing.
        if (isVisibleToUser && viewCreated) {
            setLightStatusBar(true)
            loadStats()
        }
    }

    override fun onClick(v: View?) {
        // Returns without acting when the fragment is no longer attached to an activity, since
        // every branch below needs a context.
        val context = activity ?: return
        if (v?.id == R.id.vip_tv_id_copy) {
            ClipboardHelper.copyToClipboard(context, AccountManager.getInviteCode())
            ToastUtils.showText(context, "复制成功")
        } else if (v?.id == R.id.vip_iv_qr) {
            ShareActivity.startInviteShare(context)
        } else if (v?.id == R.id.vip_ly_order) {
            VipOrderListActivity.start(context)
        } else if (v?.id == R.id.vip_ly_earning) {
            EarningActivity.start(context)
        } else if (v?.id == R.id.vip_ly_sales) {
            SalesActivity.start(context)
        } else if (v?.id == R.id.vip_ly_invite) {
            ShareActivity.startInviteShare(context)
        } else if (v?.id == R.id.vip_tv_collection) {
            VipShopActivity.start(context)
        } else if (v?.id == R.id.vip_tv_wallet) {
            TransferActivity.start(context)
        } else if (v?.id == R.id.vip_tv_customer) {
            CustomerListActivity.start(context)
        } else if (v?.id == R.id.vip_tv_apply) {
            // Members who are not platinum get an explanatory dialog instead of the application
            // screen.
            if (AccountManager.isPlatinumMember()) {
                VipApplyActivity.start(context)
            } else {
                val dialog = WGDialog(context)
                dialog.setMessage("您还未达到申请总监的条件，暂时不能申请，继续加油哦")
                dialog.setRightText("确定")
                dialog.show()
            }
        } else if (v?.id == R.id.vip_tv_college) {
            H5Activity.open(context, H5Activity.selfShopUrl)
        } else if (v?.id == R.id.vip_tv_circle) {
            H5Activity.open(context, H5Activity.materialCircleUrl)
        } else if (v?.id == R.id.vip_tv_ranking) {
            // 未达到未开通
            if ((AccountManager.getAccount().level ?: 0) < 20) {
                ToastUtils.showText(context, "暂未开通")
            } else {
                H5Activity.open(context, H5Activity.rankingListUrl)
            }
        } else if (v?.id == R.id.vip_iv_btn) {
            HomeActivity.start(context, UriRouter.getHomePage())
        }
    }

    private fun initViews() {
        adjustTitle(requireView().findViewById(R.id.navigation_title),
                requireView().findViewById(R.id.navigation_title))
        requireView().findViewById<TextView>(R.id.navigation_title).text = "会员中心"

        requireView().findViewById<ImageView>(R.id.vip_iv_btn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.vip_tv_id_copy).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.vip_iv_qr).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.vip_ly_order).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.vip_ly_earning).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.vip_ly_sales).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.vip_ly_invite).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.vip_tv_collection).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.vip_tv_wallet).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.vip_tv_customer).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.vip_tv_apply).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.vip_tv_college).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.vip_tv_circle).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.vip_tv_ranking).setOnClickListener(this)

        // The full content and the intro panel are mutually exclusive: gold members see the scroll
        // content, everyone else sees the intro.
        if (AccountManager.isGoldMember()) {
            requireView().findViewById<LinearLayout>(R.id.vip_ly_intro).visibility = View.GONE
            requireView().findViewById<ScrollView>(R.id.vip_ly_content).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ScrollView>(R.id.vip_ly_content).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.vip_ly_intro).visibility = View.VISIBLE
        }

        // Set last, so callbacks never see the flag as true before every listener is bound.
        viewCreated = true
    }

    private fun loadStats() {
        // With no login, neither request is sent, and the profile and counters keep whatever they
        // last showed.
        if (!AccountManager.isLoggedIn()) return

        AccountManager.loginWithToken(object : AccountManager.LoginListener {
            override fun onSuccess(msg: String) {
                // The token login may finish after the view is gone, so the profile is only
                // redrawn while viewCreated is still true.
                if (viewCreated) {
                    updateProfile()
                }
            }

            override fun onFailure(error: String, msg: String) {

            }

            override fun onComplete() {

            }
        })

        // Runs in parallel with the token login above; the two results are applied independently
        // and in whichever order they arrive.
        MemberCenterApi.instance.getStatistics(Empty).enqueue(
                object : CommonCallback<StatResp>(activity) {
                    override fun onSuccess(call: Call<StatResp>?, response: Response<StatResp>?) {
                        val resp = response?.body()
                        if (resp != null && viewCreated) {
                            requireView().findViewById<TextView>(R.id.vip_tv_order)
                                    .text = resp.totalOrderNum.toString()

                            // Revenue and sales arrive as integers and are divided by 100 before
                            // formatting; for example, 12345 becomes 123.45.
                            requireView().findViewById<TextView>(R.id.vip_tv_earning).text = "${PriceFormatter
                                    .getDefaultFormatter().format(resp.totalRevenue / 100f)}"

                            requireView().findViewById<TextView>(R.id.vip_tv_sales).text = "${PriceFormatter
                                    .getDefaultFormatter().format(resp.totalSellPrice / 100f)}"
                        }
                    }
                })
    }

    /**
     * Redraws the header from the account data that the token login has just refreshed.
     */
    private fun updateProfile() {
        val avatarUrl = ImageUrls
                .appendSuffix(AccountManager.getAccount().avatar, ImageUrls.getSuffix200())
        ImageLoader.loadUrlWithOptions(activity, avatarUrl, requireView().findViewById(R.id.vip_iv_avatar),
                RequestOptions().circleCrop())

        requireView().findViewById<TextView>(R.id.vip_tv_name).text = AccountManager.getAccount().nickName
        requireView().findViewById<TextView>(R.id.vip_tv_id).text = "邀请码：" + AccountManager.getInviteCode()

        // Repeats the visibility switch from initViews so that a membership change picked up by
        // the refreshed account takes effect without recreating the view.
        if (AccountManager.isGoldMember()) {
            requireView().findViewById<LinearLayout>(R.id.vip_ly_intro).visibility = View.GONE
            requireView().findViewById<ScrollView>(R.id.vip_ly_content).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ScrollView>(R.id.vip_ly_content).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.vip_ly_intro).visibility = View.VISIBLE
        }

        val level = AccountManager.getAccount().level ?: 0

        // Branches are tested from the highest threshold down, so level 25 gets the level-20
        // badge; below 10 no branch matches and the badge keeps its previous image.
        when {
            level >= 30 -> {
                requireView().findViewById<ImageView>(R.id.vip_iv_level)
                        .setImageResource(R.drawable.ic_vip_level_30)
            }
            level >= 20 -> {
                requireView().findViewById<ImageView>(R.id.vip_iv_level)
                        .setImageResource(R.drawable.ic_vip_level_20)
            }
            level >= 10 -> {
                requireView().findViewById<ImageView>(R.id.vip_iv_level)
                        .setImageResource(R.drawable.ic_vip_level_10)
            }
        }
    }

    companion object Factory {
        fun newInstance(): VipFragment {
            return VipFragment()
        }

        // The name MainPagerAdapter uses for newInstance().
        fun create() = newInstance()
    }
}
