/*
 * Presents a list of coupons in a bottom-anchored, full-width dialog and reports the coupon the
 * user picks. The constructor builds the dialog and fills a CouponAdapter in the given mode; after
 * that, show() and dismiss() control visibility. Clicking a coupon's button claims the coupon
 * through CouponApi and leaves the dialog open. Clicking any other view tagged with a coupon hands
 * that coupon to onSelected and closes the dialog.
 */
package com.zenletra.fish.mine.coupon

import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.ActionCallback2
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.CouponAdapter
import com.zenletra.fish.CouponApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.CouponInfo
import com.zenletra.fish.http.entity.resp.CouponAddResp
import retrofit2.Call
import retrofit2.Response

class CouponSelectDialog(private val activity: BaseActivity,
                         private val couponList: List<CouponInfo>,
                         private val mode: Int,
                         private val onSelected: ActionCallback2<CouponInfo, Unit>) : View.OnClickListener {
    private val contentView: View = View.inflate(activity, R.layout.dialog_coupon, null)
    private val dialog = AlertDialog.Builder(activity).setView(contentView).create()
    private var couponAdapter: CouponAdapter? = null

    init {
        // The empty BitmapDrawable replaces the window's default background, and the style sets
        // the enter and exit animations.
        dialog.window?.setBackgroundDrawable(BitmapDrawable())
        dialog.window?.attributes?.windowAnimations = R.style.YTActionSheetAnimation
        setupViews()
    }

    fun show() {
        dialog.show()
        val window = dialog.window
        // Gravity and width are set once the dialog is shown, pinning it to the bottom across the
        // full screen width.
        window?.setGravity(Gravity.BOTTOM)
        window?.attributes = window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.dialog_iv_close) {
            dismiss()
        } else if (v?.id == R.id.item_tv_btn && v.tag is CouponInfo) {
            val couponInfo = v.tag as CouponInfo
            claimCoupon(couponInfo)
        } else if (v?.tag is CouponInfo) {
            val couponInfo = v.tag as CouponInfo
            onSelected.invoke(couponInfo)
            dismiss()
        }
    }

    private fun setupViews() {
        // When the activity is already destroyed, the list is never built and the close icon gets
        // no listener.
        if (activity.isActivityDestroyed) return
        contentView.apply {
            findViewById<ImageView>(R.id.dialog_iv_close).setOnClickListener(this@CouponSelectDialog)
            couponAdapter = CouponAdapter(mode)
            couponAdapter?.replaceItems(couponList)
            couponAdapter?.setClickListener(this@CouponSelectDialog)
            val layoutManager = LinearLayoutManager(activity)
            findViewById<RecyclerView>(R.id.dialog_recycler_view)?.layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.dialog_recycler_view)?.adapter = couponAdapter
        }
    }

    private fun claimCoupon(couponInfo: CouponInfo) {
        CouponApi.service.addMemberCoupon(Pair("couponId", couponInfo.couponId))
                .enqueue(object : CommonCallback<CouponAddResp>(activity) {
                    override fun onSuccess(call: Call<CouponAddResp>?, response: Response<CouponAddResp>?) {
                        response?.body()?.let {
                            ToastUtils.showText(activity, it.message)
                            // Marks the shown coupon as received in place and redraws the list, so
                            // the row reflects the claim while the dialog stays open; a null body
                            // changes nothing.
                            couponInfo.received = true
                            couponAdapter?.refresh()
                        }
                    }
                })
    }
}
