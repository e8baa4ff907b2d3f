/*
 * Shows a full-screen pager of image URLs, starting at a chosen index, with a back button and a
 * position indicator. start stores the list and index in companion fields before launching the
 * activity. initViews reads them once to fill ImagePagerAdapter and set the first page. The
 * page-change listener then keeps the indicator at position plus one over imageCount.
 */
package com.zenletra.fish.prod

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.zenletra.fish.ImagePagerAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity

import kotlinx.android.synthetic.main.activity_image.*

class ImageActivity : BaseActivity(), View.OnClickListener {

    private var pagerAdapter: ImagePagerAdapter? = null
    // Copied from the list size in initViews. It stays 0 when imageUrls is null, in which case the
    // pager is empty and this method never sets the indicator.
    private var imageCount = 0

    companion object FACTORY {
        /**
         * Held statically rather than in the Intent, so the list is lost if the process is
         * recreated; onDestroy clears it once the viewer finishes.
         */
        private var imageUrls: List<String>? = null
        /**
         * Not cleared in onDestroy. Each start call overwrites it.
         */
        private var startIndex: Int = 0

        fun start(activity: Activity, images: List<String>, index: Int) {
            val intent = Intent(activity, ImageActivity::class.java)
            // Assigned before startActivity, so the list is in place when onCreate runs.
            imageUrls = images
            startIndex = index
            activity.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_image)

        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cleared only when finishing, so recreation after a configuration change still finds the
        // list.
        if (isFinishing) {
            imageUrls = null
        }
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.image_iv_back) {
            finish()
        }
    }

    private fun initViews() {
        adjustTitle(null, image_rl)

        image_iv_back.setOnClickListener(this)

        pagerAdapter = ImagePagerAdapter()
        image_pager.adapter = pagerAdapter
        image_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Position is zero-based, so with 4 images, page 0 reads 1/4 and page 3 reads 4/4.
                image_tv_indicator.text = "${position + 1}/$imageCount"
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })

        imageUrls?.let {
            imageCount = it.size
            pagerAdapter?.setImageUrls(it)
            // Set before the first indicator update. For startIndex 2 with 5 images, the indicator
            // reads 3/5.
            image_pager.currentItem = startIndex
            image_tv_indicator.text = "${startIndex + 1}/$imageCount"
        }
    }

}
