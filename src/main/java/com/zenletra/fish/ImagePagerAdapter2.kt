/*
 * Pages a list of image URLs in a ViewPager, one full-size CENTER_CROP ImageView per page.
 * instantiateItem builds, loads and adds the view, then returns it as the page key, so
 * isViewFromObject compares the two directly and destroyItem removes it. Tapping a page opens
 * ImageActivity with the whole list and that page's index.
 */
package com.zenletra.fish

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.zenletra.common.glide.loadPic
import com.zenletra.fish.prod.ImageActivity
import com.zenletra.fish.util.ImageUrls

class ImagePagerAdapter2(private val activity: Activity) : PagerAdapter() {
    private var images: List<String> = listOf()

    fun getActivity(): Activity {
        return activity
    }

    fun setImages(list: List<String>?) {
        // A null list is ignored and the previous images stay.
        list?.let {
            images = it
            notifyDataSetChanged()
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return images.size
    }

    /**
     * Reloads the page's image with the same 1080-suffixed URL and placeholder each time the
     * ViewPager reports it as the current page.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is ImageView) {
            val url = images[position]
            val imageView = obj
            imageView.loadPic(
                container.getContext(),
                ImageUrls.appendSuffix(url, ImageUrls.imgSuffix1080),
                R.drawable.ic_ph_large
            )
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.layoutParams = params
        // The lambda reads images when tapped, so it passes whatever list is set at that moment,
        // paired with the index captured here.
        imageView.setOnClickListener {
            ImageActivity.start(getActivity(), images, position)
        }
        imageView.loadPic(
            container.context,
            ImageUrls.appendSuffix(images[position], ImageUrls.imgSuffix1080),
            R.drawable.ic_ph_large
        )
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a list from
     * setImages replaces pages already shown.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
