/*
 * Lets the user write a review for each SKU of one sub-order and send them together in one
 * request. Launcher.start puts the sub-order number in the intent and starts the screen for a
 * result, and onCreate reads it back, sets up the list and loads the sub-order. The loaded SKUs
 * become the CommentReq.Item objects that the adapter shows and that validation and submission
 * later read. Tapping the right navigation text checks every item's content before sending. A
 * successful response sets RESULT_OK and closes the screen, so the caller's onActivityResult can
 * react.
 */
package com.zenletra.fish.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.CommentAdapter
import com.zenletra.fish.CommentApi
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.OrderApi
import com.zenletra.fish.R
import com.zenletra.fish.ResourceUtil
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.req.CommentReq
import com.zenletra.fish.http.entity.resp.CommentPublishResp
import com.zenletra.fish.http.entity.resp.OrderSubResp

import retrofit2.Call
import retrofit2.Response

class CommentPublishActivity : BaseActivity(), View.OnClickListener {

    companion object Launcher {
        /**
         * The requestCode comes back to the caller's onActivityResult, with RESULT_OK only after a
         * submission whose response has a body.
         */
        fun start(activity: Activity, subOrderNo: String, requestCode: Int) {
            val intent = Intent(activity, CommentPublishActivity::class.java).apply {
                putExtra(UriRouter.getSubOrderNoKey(), subOrderNo)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var adapter: CommentAdapter? = null
    /**
     * Null until the sub-order loads, and null when it has no SKU list. The adapter gets this same
     * list, and validation and submission read content from these same objects.
     */
    private var items: MutableList<CommentReq.Item>? = null
    private var subOrderNo: String = ""

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.navigation_tv_right) {
            if (validateComments()) {
                submitComment()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_publish)

        // The !! throws if the activity is started without this extra, so it has to be launched
        // through start.
        subOrderNo = intent.getStringExtra(UriRouter.getSubOrderNoKey())!!

        initViews()
        loadOrder()
    }

    private fun initViews() {
        val mIvLeft = findViewById<ImageView>(R.id.navigation_iv_left)
        val mTvTitle = findViewById<TextView>(R.id.navigation_title)
        val mTvRight = findViewById<TextView>(R.id.navigation_tv_right)
        adjustTitle(findViewById<LinearLayout>(R.id.navigation), findViewById<RelativeLayout>(R.id.navigation_rl))
        mTvTitle.text = "发表评价"
        mIvLeft.setOnClickListener(this)
        mTvRight.text = "发布"
        mTvRight.setTextColor(ResourceUtil.getColorCompat(this, R.color.wg_color_text_red))
        mTvRight.setOnClickListener(this)

        adapter = CommentAdapter()
        val linearLayoutManager = LinearLayoutManager(this)
        val recyclerView = findViewById<RecyclerView>(R.id.comment_recycler_view)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
    }

    private fun loadOrder() {
        // Only a non-null body is applied. When there is no body, items stays null and tapping
        // publish does nothing.
        OrderApi.api().querySubOrder(Pair("subOrderNo", subOrderNo)).enqueue(object : CommonCallback<OrderSubResp>(this) {
            override fun onSuccess(call: Call<OrderSubResp>?, response: Response<OrderSubResp>?) {
                response?.body()?.let { resp ->
                    applyOrder(resp)
                }
            }
        })
    }

    private fun submitComment() {
        // If the order never loaded, items is null, validation has already returned false, and
        // nothing is sent.
        items?.let {
            val req = CommentReq(subOrderNo, it)
            CommentApi.api().addComment(req).enqueue(CommentSubmitCallback(this))
        }
    }

    private fun applyOrder(resp: OrderSubResp) {
        val item = resp.subOrder?.orderItemSkuList
        // Each SKU becomes one item with type 1, and the cover is an empty string when picUrl is
        // null. For example, a sub-order with three SKUs yields three items in the same order.
        items = if (resp.subOrder != null && item != null) {
            val list = mutableListOf<CommentReq.Item>()
            for (entity in item) {
                val comment = CommentReq.Item()
                comment.skuId = entity.skuId
                comment.cover = entity.picUrl ?: ""
                comment.type = 1
                list.add(comment)
            }
            list
        } else {
            null
        }
        adapter?.replaceItems(items)
    }

    /**
     * Checks every item rather than stopping at the first problem, so one toast is shown for each
     * bad item. For example, contents "", "a" and "ok" give two toasts and false. It also returns
     * false when items is null.
     */
    private fun validateComments(): Boolean {
        items?.let {
            var isAllRight = true
            for (item in it) {
                // Length 0 gets the empty message, length exactly 1 gets the
                // minimum-two-characters message, and 2 or more passes.
                val msg = when (item.content.length) {
                    0 -> "您还有商品未评论噢~"
                    in 1..1 -> "最少填写两个字噢~"
                    else -> null
                }
                if (msg != null) {
                    ToastUtils.showText(this, msg)
                    isAllRight = false
                }
            }
            return isAllRight
        }
        return false
    }

    /**
     * A nested class rather than an inner one, so it holds the activity through its constructor.
     * If the body is null, the screen stays open.
     */
    class CommentSubmitCallback(private val activity: CommentPublishActivity) : CommonCallback<CommentPublishResp>(activity) {
        override fun onSuccess(call: Call<CommentPublishResp>?, response: Response<CommentPublishResp>?) {
            if (response?.body() != null) {
                ToastUtils.showText(activity, "您的评价提交成功")
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }
}
