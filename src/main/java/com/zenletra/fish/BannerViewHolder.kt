/*
 * Shows a paged banner carousel in a RecyclerView row, with a row of dot indicators below it.
 * setBanners fills the pager adapter and rebuilds the dots. autoScroll is called from outside and
 * moves one page forward unless the user is dragging. BannerPageListener sets the shared dragging
 * flag when the scroll state changes, and when a page is selected it highlights the matching dot.
 * Every view is looked up by id through itemView.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.http.entity.bean.BannerInfo
import com.zenletra.fish.util.ViewInflater

/**
 * <pre>
 * desc：Banner轮播样式
</pre> *
 */
class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        @JvmField
        val FACTORY: BannerViewHolderFactory = BannerViewHolderFactory()
    }

    private var adapter: BannerPagerAdapter = BannerPagerAdapter()
    /**
     * BannerPageListener sets this while the pager is being dragged, and autoScroll reads it.
     */
    private var dragging = false

    init {
        itemView.findViewById<ViewPager>(R.id.item_banner_pager).let {
            it.adapter = adapter
            // Keeps up to 10 pages on each side of the current page alive, so swiping back and
            // forth does not recreate their views.
            it.offscreenPageLimit = 10
        }
        // The gap between pages is 30 dp, converted to pixels for the current screen density.
        itemView.findViewById<ViewPager>(R.id.item_banner_pager).pageMargin = DpConverter.dpToPx(30, itemView.context)
        itemView.findViewById<ViewPager>(R.id.item_banner_pager).addOnPageChangeListener(BannerPageListener(itemView, this))
    }

    fun setBanners(banners: List<BannerInfo>?) {
        adapter.setBanners(banners)
        // A null list counts as 0 banners, and buildIndicators adds no dots unless there are at
        // least two.
        buildIndicators(banners?.size ?: 0)
        // Passes null when the list is null or empty.
        onBannerBound(banners?.firstOrNull())
    }

    private fun onBannerBound(banner: BannerInfo?) {}

    fun autoScroll() {
        // 用户拖动时不自动翻页
        if (!dragging) {
            // Wraps to the first page after the last one: with 3 pages and currentItem 2, (2 + 1)
            // % 3 = 0. The modulo needs at least one page in the adapter.
            val newIndex = (itemView.findViewById<ViewPager>(R.id.item_banner_pager).currentItem + 1) % adapter.count
            itemView.findViewById<ViewPager>(R.id.item_banner_pager).currentItem = newIndex
        }
    }

    private fun buildIndicators(total: Int) {
        itemView.findViewById<LinearLayout>(R.id.item_ly_indicator).removeAllViews()
        if (total > 1) {
            for (i in 0 until total) {
                val iv = createIndicatorDot()
                // Only the first dot starts highlighted, to match the pager's first page.
                if (i == 0) iv.setBackgroundResource(R.drawable.indicator_selected) else iv.setBackgroundResource(R.drawable.indicator_unselected)
                itemView.findViewById<LinearLayout>(R.id.item_ly_indicator).addView(iv)
            }
        }
    }

    private fun createIndicatorDot(): ImageView {
        // This is the pixel size of 1 dp, so each dot is 15 × 3 dp with 1 dp on each side. At a
        // scale of 3 that gives 45 × 9 px with 3 px margins.
        val scale = DpConverter.dpToPx(1, itemView.context)
        val iv = ImageView(itemView.context)
        val lp = LinearLayout.LayoutParams(15 * scale, 3 * scale)
        lp.setMargins(scale, 0, scale, 0)
        iv.layoutParams = lp
        return iv
    }

    private fun updateIndicatorState(position: Int) {
        // Every child is cast to ImageView, which matches the dots that buildIndicators adds.
        val indicator = itemView.findViewById<LinearLayout>(R.id.item_ly_indicator)
        for (i in 0 until indicator.childCount) {
            (indicator.getChildAt(i) as ImageView).also {
                if (i == position) it.setBackgroundResource(R.drawable.indicator_selected) else it.setBackgroundResource(R.drawable.indicator_unselected)
            }
        }
    }

    class BannerViewHolderFactory {
        fun create(parent: ViewGroup): BannerViewHolder {
            val view = ViewInflater.inflate2(parent, R.layout.layout_banner_normal)
            return BannerViewHolder(view)
        }
    }

    class BannerPageListener(private val itemView: View, private val holder: BannerViewHolder) : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
            // True only while dragging. Settling and idle both clear it, so autoScroll can move
            // the pager again.
            holder.dragging = state == ViewPager.SCROLL_STATE_DRAGGING
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            // Looks up the banner by the pager's currentItem rather than by position.
            holder.onBannerBound(holder.adapter.getBanner(itemView.findViewById<ViewPager>(R.id.item_banner_pager).currentItem))
            holder.updateIndicatorState(position)
        }


    }


}
