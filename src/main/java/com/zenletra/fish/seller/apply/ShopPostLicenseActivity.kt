/*
 * ShopInputInfoActivity starts this screen for a result under its own request code, so the license
 * path comes back to the form's onActivityResult. Tapping the picture opens Matisse for a single
 * image, using pickRequestCode. onActivityResult uploads the picked file and, once the server
 * returns a path, shows it, stores it in licensePic and enables confirm. pickRequestCode is
 * written in onSaveInstanceState and read back in onCreate, so a picker result that lands after
 * recreation still matches.
 */
package com.zenletra.fish.seller.apply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenletra.common.glide.GlideLoader
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.R
import com.zenletra.fish.UploadApi
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.UploadPicInfo
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.util.FileUtils
import com.zenletra.fish.util.ImageEngineImpl
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import retrofit2.Call
import retrofit2.Response

/**
 * 个体工商户 - 上传营业执照. The picked photo is uploaded; confirm returns its server path to the
 * application form under IntentKeys.RouterKeys.getKey().
 */
class ShopPostLicenseActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Tied to ShopInputInfoActivity so the result goes back under that form's request code.
         */
        fun start(activity: ShopInputInfoActivity) {
            activity.startActivityForResult(Intent(activity, ShopPostLicenseActivity::class.java),
                    ShopInputInfoActivity.getRequestCode())
        }
    }

    /**
     * A var rather than a val because onCreate replaces it with the saved value.
     */
    private var pickRequestCode = BaseActivity.nextRequestCode()
    private var licensePic = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Restores the code the picker was started with; without it, a result delivered to a
            // recreated activity would be compared with a different code and dropped.
            pickRequestCode = savedInstanceState.getInt("pickRequestCode", pickRequestCode)
        }
        setContentView(R.layout.activity_shop_post_license)
        setupNavigation(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "营业执照"
        findViewById<ImageView>(R.id.navigation_iv_line).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.license_iv_pic).setOnClickListener(this)
        findViewById<TextView>(R.id.license_tv_confirm).setOnClickListener(this)
        // Stays disabled until an upload succeeds, so confirm cannot return an empty licensePic.
        findViewById<TextView>(R.id.license_tv_confirm).isEnabled = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("pickRequestCode", pickRequestCode)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> finish()
            R.id.license_iv_pic -> Matisse.from(this).choose(MimeType.ofImage()).maxSelectable(1)
                    .imageEngine(ImageEngineImpl()).forResult(pickRequestCode)
            R.id.license_tv_confirm -> {
                val data = Intent()
                data.putExtra(IntentKeys.RouterKeys.getKey(), licensePic)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results for other request codes change nothing.
        if (resultCode != Activity.RESULT_OK || requestCode != pickRequestCode) {
            return
        }
        // The picker allows one image, so only the first path is read; a null path list stops here
        // before any upload.
        val path = Matisse.obtainPathResult(data)?.get(0) ?: return
        // The loading indicator is hidden in onFinish, not in onSuccess, so a failed upload also
        // clears it.
        showLoading("上传中...")
        UploadApi.uploadPic(FileUtils.createPart(path)).enqueue(object : ApiCallback<UploadPicInfo>(this) {
            override fun onSuccess(call: Call<UploadPicInfo>?, response: Response<UploadPicInfo>?) {
                // A body without a path leaves the previous picture, licensePic and the confirm
                // state unchanged.
                val uploaded = response?.body()?.path ?: return
                licensePic = uploaded
                GlideLoader.load(this@ShopPostLicenseActivity, uploaded, findViewById(R.id.license_iv_pic))
                findViewById<TextView>(R.id.license_tv_confirm).isEnabled = true
            }

            override fun onFinish() {
                super.onFinish()
                hideLoading()
            }
        })
    }
}
