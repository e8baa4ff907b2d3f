/*
 * Shows a screen with a back arrow and two actions. The view button opens
 * SellerProdsManagerActivity, and the post-again button opens PublishProdHomeActivity through its
 * start method. Each of the three actions closes this screen.
 */
package com.zenletra.fish.seller.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.seller.SellerProdsManagerActivity

class PublishProdResultActivity : BaseActivity(), View.OnClickListener {

    companion object ResultLauncher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PublishProdResultActivity::class.java))
        }
    }
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_publish_prod_result)
        initViews()
    }

    fun initViews() {
        initNavigationBar(findViewById<View>(R.id.navigation) as LinearLayout, findViewById<View>(R.id.navigation_rl) as RelativeLayout)
        val viewNavigationTitle = findViewById<View>(R.id.navigation_title) as TextView
        viewNavigationTitle.text = "发布商品"

        val vNavigationLine = findViewById<View>(R.id.navigation_iv_line) as ImageView
        vNavigationLine.visibility = View.VISIBLE

        val navigationLeftImageView = findViewById<View>(R.id.navigation_iv_left) as ImageView
        navigationLeftImageView.setOnClickListener(this)

        findViewById<TextView>(R.id.publish_tv_view).setOnClickListener(this)
        findViewById<TextView>(R.id.publish_tv_post_again).setOnClickListener(this)


    }

    /**
     * Dispatches by view id, unlike the view comparisons in the other publish screens, and a null
     * view matches no branch. Calling finish after each launch keeps this screen from staying
     * behind the newly opened one.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> finish()
            R.id.publish_tv_view -> {
                SellerProdsManagerActivity.starter.start(this)
                finish()
            }
            R.id.publish_tv_post_again -> {
                PublishProdHomeActivity.start(this)
                finish()
            }
        }
    }
}
