/*
 * Builds each of the two pages from the account AccountManager holds at the moment the pager asks
 * for it. Every button goes to the one click listener without a tag, so the listener must tell
 * them apart by view id. Because getItemPosition answers POSITION_NONE, notifyDataSetChanged makes
 * the pager drop both pages and call instantiateItem again, which is how edited account data
 * reaches the screen. setPrimaryItem keeps currentView on the page in front, so callers can read
 * the typed WeChat id from it.
 */
package com.zenletra.fish

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.util.ImageUrls

/**
 * The two pages of InviterActivity: the inviter (tap to change it, copy their WeChat id) and the
 * member's own WeChat id (edit and save). Both are built from the stored account, and rebuilt on
 * notifyDataSetChanged.
 */
class NicknamePagerAdapter : PagerAdapter() {

    private var clickListener: View.OnClickListener? = null
    private var currentView: View? = null

    fun setOnClickListener(l: View.OnClickListener?) {
        clickListener = l
    }

    /** The page shown now, or null before the pager has laid one out. */
    fun getCurrentView(): View? = currentView

    override fun getCount() = 2

    /**
     * instantiateItem returns the page view itself as the key, so identity is the match.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun getItemPosition(`object`: Any) = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        // Read on every instantiation, not cached, so a rebuilt page shows the latest stored
        // values.
        val account = AccountManager.getAccount()
        val view = if (position == 0) {
            inflater.inflate(R.layout.item_inviter_page, container, false).apply {
                val inviter = account.inviter
                // With no inviter the name reads 暂无, and the id and WeChat lines keep only their
                // labels.
                findViewById<TextView>(R.id.item_tv_name).text = inviter?.nickName ?: "暂无"
                findViewById<TextView>(R.id.item_tv_id).text = "ID：${inviter?.inviteCode ?: ""}"
                findViewById<TextView>(R.id.item_tv_wx).text = "微信号：${inviter?.weiXin ?: ""}"
                ImageLoader.loadUrlWithOptions(context, ImageUrls.appendSuffix(inviter?.avatar, ImageUrls.suffix200),
                        findViewById<ImageView>(R.id.item_iv_avatar), RequestOptions().circleCrop())
                findViewById<View>(R.id.layou_modify).setOnClickListener(clickListener)
                findViewById<View>(R.id.tv_wx_copy).setOnClickListener(clickListener)
            }
        } else {
            inflater.inflate(R.layout.item_wechat_page, container, false).apply {
                findViewById<EditText>(R.id.item_ed_nickname).setText(account.weiXin ?: "")
                findViewById<View>(R.id.btn_submit).setOnClickListener(clickListener)
            }
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // The pager calls this repeatedly, and the page most recently put in front wins.
        currentView = `object` as View
    }
}
