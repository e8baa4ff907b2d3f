/*
 * Shows one zoomable image page per URL in a ViewPager. instantiateItem only creates an empty,
 * full-size PinchImageView; the picture is loaded in setPrimaryItem, when the page becomes
 * current, from the URL with ImageUrls.suffix appended. Together with getItemPosition, a new URL
 * list rebuilds every page.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.zenletra.common.glide.loadPic
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.widget.PinchImageView

class ImagePagerAdapter : PagerAdapter() {

    private var imageUrls : List<String> = emptyList()

    /**
     * The object is the view that instantiateItem returned, so identity alone matches a page to
     * its view.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return imageUrls.size
    }

    /**
     * A null list is ignored: the old URLs stay and no refresh is sent.
     */
    fun setImageUrls(imageUrls: List<String>?) {
        if (imageUrls != null) {
            this.imageUrls = imageUrls
            notifyDataSetChanged()
        }
    }

    /**
     * The ViewPager can call this more than once for the same page, so the load can run again for
     * a page that is already loaded.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is ImageView) {
            val imageView = `object` as ImageView?
            imageView?.loadPic(container.context, ImageUrls.appendSuffix(imageUrls[position], ImageUrls.suffix))
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = PinchImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.layoutParams = layoutParams
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * POSITION_NONE marks every existing page as stale, so each notifyDataSetChanged destroys and
     * re-creates all pages.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
