package com.zenletra.fish.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.DpConverter
import com.zenletra.fish.MessageApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseFragment
import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.http.entity.resp.MsgUnread
import com.zenletra.fish.message.MsgCenterActivity
import com.zenletra.fish.order.OrderListActivity
import com.zenletra.fish.order.refund.RefundListActivity
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.UnicornHelper
import com.zenletra.network.base.Empty
import com.zenletra.network.exception.CommandException
import kotlinx.android.synthetic.main.fragment_mine.*
import retrofit2.Call
import retrofit2.Response

class MineFragment : BaseFragment(), View.OnClickListener {

    companion object {
        fun create(): MineFragment {
            return MineFragment()
        }
    }

    private var rootView: View? = null
    /**
     * True only between initViews and onDestroyView; async callbacks and visibility changes check
     * it before touching views.
     */
    private var viewReady = false

    private var accountInfo: AccountInfo? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated once and reused. A view can have only one parent, so it is detached
        // from the old container before being returned; adding it again would throw.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_mine, container, false)
        }
        val parent = rootView?.parent as ViewGroup?
        parent?.removeView(rootView)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        // The unread count is loaded once per view creation and only when logged in; onResume does
        // not refresh it.
        if (AccountManager.isLoggedIn()) {
            loadUnreadCount()
        }
    }

    override fun onResume() {
        super.onResume()

        // Re-read on every resume so changes made in AccountActivity show on return.
        refreshUserInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewReady = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before the view exists, so the status bar is only changed once the
        // views are ready.
        if (isVisibleToUser && viewReady) {
            setLightStatusBar(false)
        }
    }

    override fun onClick(v: View?) {
        activity?.run {
            if (v?.id == R.id.mine_iv_msg) {
                MsgCenterActivity.start(this)
            } else if (v?.id == R.id.mine_iv_avatar || v?.id == R.id.mine_tv_name) {
                AccountActivity.start(this)
            } else if (v?.id == R.id.mine_iv_msg) {
                MsgCenterActivity.start(this)
            } else if (v?.id == R.id.mine_iv_config) {
                SettingActivity.start(this)
            } else if (v?.id == R.id.mine_ly_order) {
                OrderListActivity.start(this)
            } else if (v?.id == R.id.mine_ly_order_pay) {
                // Rows map to OrderListActivity arguments 1 to 4; the plain order row passes none.
                OrderListActivity.start(this, 1)
            } else if (v?.id == R.id.mine_ly_order_ship) {
                OrderListActivity.start(this, 2)
            } else if (v?.id == R.id.mine_ly_order_delivery) {
                OrderListActivity.start(this, 3)
            } else if (v?.id == R.id.mine_ly_order_success) {
                OrderListActivity.start(this, 4)
            } else if (v?.id == R.id.mine_ly_order_after_sale) {
                RefundListActivity.start(this)
            } else if (v?.id == R.id.mine_ly_address) {
                AddressListActivity.launcher.start(
                    this, 0, AddressListActivity.launcher.readViewMode()
                )
            } else if (v?.id == R.id.mine_ly_help) {
                UnicornHelper.openServiceActivity(this)
            }
        }
    }

    private fun initViews() {
        // The header height is 190dp, converted to pixels.
        adjustTitle(
            mine_ly_header,
            mine_ly_header,
            DpConverter.dpToPx(190, activity)
        )
        mine_iv_msg.setOnClickListener(this)
        mine_iv_config.setOnClickListener(this)
        mine_iv_avatar.setOnClickListener(this)
        mine_tv_name.setOnClickListener(this)
        mine_ly_order.setOnClickListener(this)
        mine_ly_order_pay.setOnClickListener(this)
        mine_ly_order_ship.setOnClickListener(this)
        mine_ly_order_delivery.setOnClickListener(this)
        mine_ly_order_success.setOnClickListener(this)
        mine_ly_order_after_sale.setOnClickListener(this)
        mine_ly_address.setOnClickListener(this)
        mine_ly_help.setOnClickListener(this)

        viewReady = true
    }

    private fun refreshUserInfo() {
        accountInfo = AccountManager.getAccount()
        accountInfo?.run {
            ImageLoader.loadUrlWithOptions(
                activity,
                ImageUrls.appendSuffix(avatar, ImageUrls.getSuffix200()),
                mine_iv_avatar,
                RequestOptions().circleCrop()
            )

            mine_tv_name.text = nickName
            mine_tv_id.text = "ID：$inviteCode"
            // A null level counts as 0. Below 20 the inviter line is shown, with "暂无" when there
            // is no inviter; from 20 up it is blank.
            if ((level ?: 0) < 20) {
                mine_tv_inviter.text = "邀请人：${inviter?.nickName ?: "暂无"}"
            } else {
                mine_tv_inviter.text = ""
            }
        }
    }

    private fun loadUnreadCount() {
        MessageApi.getApi().countUnread(Empty)
            .enqueue(object : CommonCallback<MsgUnread>(context) {
                override fun onSuccess(call: Call<MsgUnread>?, response: Response<MsgUnread>?) {
                    // The response can arrive after the view is destroyed; it is dropped then.
                    if (!viewReady) {
                        return
                    }
                    response?.body()?.run {
                        // Counts above 99 show "···", so 100 shows "···" and 99 shows "99"; the
                        // badge is hidden at 0 or less.
                        mine_tv_msg_count.text = if (unReadCount > 99) {
                            "···"
                        } else {
                            unReadCount.toString()
                        }
                        mine_tv_msg_count.visibility =
                            if (unReadCount > 0) View.VISIBLE else View.GONE
                    }
                }

                // Command errors are ignored, and the badge keeps whatever it showed before.
                override fun onCommandError(t: CommandException) {
                }

            })
    }
}
