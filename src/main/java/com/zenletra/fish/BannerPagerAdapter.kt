/*
 * Feeds a ViewPager with one image page per BannerInfo. instantiateItem inflates a page, adds it
 * to the container and starts loading the banner image with the 1080 suffix. When a page becomes
 * the primary item, setPrimaryItem loads the image again, now with a placeholder, and makes the
 * page open the banner's url on click. Because getItemPosition answers POSITION_NONE, each
 * notifyDataSetChanged from setBanners makes the pager rebuild all pages.
 */
package com.zenletra.fish

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.zenletra.common.glide.loadPic
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.BannerInfo
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.inflate2
import kotlinx.android.synthetic.main.item_banner.view.*
import java.util.ArrayList

class BannerPagerAdapter : PagerAdapter() {
    private var banners: List<BannerInfo> = ArrayList()

    fun setBanners(banners: List<BannerInfo>?) {
        // A null list is ignored, and the previous banners stay shown.
        if (banners != null) {
            this.banners = banners
            notifyDataSetChanged()
        }
    }

    fun getBanner(position: Int): BannerInfo? {
        val count = banners.size
        return if (position >= 0 && count > position) banners[position] else null
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount(): Int = banners.size

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is View) {
            val item = banners[position]
            val view = `object`
            val iv = view.findViewById<ImageView>(R.id.item_iv_banner)
            iv.loadPic(
                container.context,
                ImageUrls.appendSuffix(item.img, ImageUrls.suffix1080),
                placeholderRes = R.drawable.ic_ph_land
            )
            if (container.context is BaseActivity) {
                // The listener reads banners at click time, so after setBanners it opens whatever
                // entry is now at that index; a null url is passed on as an empty string.
                view.setOnClickListener {
                    UriRouter.openUri(
                        container.context as Activity,
                        banners[position]?.url ?: ""
                    )
                }
            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = container.inflate2(R.layout.item_banner)
        container.addView(view)
        val item = banners[position]
        view.item_iv_banner.loadPic(
            container.context,
            ImageUrls.appendSuffix(item.img, ImageUrls.suffix1080)
        )
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }


}
