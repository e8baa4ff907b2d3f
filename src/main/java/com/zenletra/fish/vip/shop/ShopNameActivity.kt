/*
 * Lets the user edit one piece of text, either the shop name or the shop intro, and returns it to
 * the caller as an activity result. The companion start puts the current text and a mode flag into
 * the intent and launches for a result. onCreate reads both before calling initViews and
 * fillInput, since both of them branch on the mode. Only the input for the current mode is shown,
 * and Save returns its text under the same key the text arrived under.
 */
package com.zenletra.fish.vip.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.push.RouterKeys
import com.zenletra.fish.widget.SimpleTextWatcher
import kotlinx.android.synthetic.main.activity_shop_name.*

class ShopNameActivity : BaseActivity(), View.OnClickListener {

    // true: edit the shop intro, false: edit the shop name
    private var inIntroMode = false
    // Text from the caller, copied into whichever input is visible once the views are set up.
    private var initialText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_name)

        initialText = intent.getStringExtra(RouterKeys.KEY_TAB_NAME)
        // Read before initViews so that the title, the visible input and the tip text all match
        // the mode.
        inIntroMode = intent.getBooleanExtra(RouterKeys.KEY_FLAG, false)

        initViews()
        fillInput()
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.navigation_iv_left -> {
                finish()
            }

            // Save sends the visible input's text back under KEY_TAB_NAME with RESULT_OK. The back
            // button finishes without setting a result, so the caller gets RESULT_CANCELED and no
            // data.
            v?.id == R.id.shop_tv_save -> {
                if (inIntroMode) {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra(RouterKeys.KEY_TAB_NAME, shop_ed_intro.text.toString())
                    })
                    finish()
                } else {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra(RouterKeys.KEY_TAB_NAME, shop_ed_name.text.toString())
                    })
                    finish()
                }
            }
        }
    }

    private fun initViews() {
        initNavigation(navigation, navigation_rl)
        navigation_iv_left.setOnClickListener(this)
        if (inIntroMode) {
            navigation_title.text = "店铺简介"
            shop_ed_intro.visibility = View.VISIBLE
            shop_tv_tips.text = "限50个字符"
        } else {
            navigation_title.text = "店铺名称"
            shop_ed_name.visibility = View.VISIBLE
            shop_tv_tips.text = "限15个字符"
        }

        shop_tv_save.setOnClickListener(this)
        // Both inputs get a watcher, but only the visible one is editable by the user. Save stays
        // enabled only while that input's text is non-empty.
        shop_ed_name.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                shop_tv_save.isEnabled = s.isNotEmpty()
            }
        })
        shop_ed_intro.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                shop_tv_save.isEnabled = s.isNotEmpty()
            }
        })
    }

    // setText fires afterTextChanged, so Save's starting state follows the incoming text: "abc"
    // enables it, while "" disables it.
    private fun fillInput() {
        if (inIntroMode) {
            shop_ed_intro.setText(initialText)
        } else {
            shop_ed_name.setText(initialText)
        }
    }

    companion object {
        /**
         * inIntro defaults to false, so callers that leave it out open the name editor. The edited
         * text comes back in the caller's onActivityResult under requestCode.
         */
        fun start(activity: Activity, name: String, requestCode: Int, inIntro: Boolean = false) {
            val intent = Intent(activity, ShopNameActivity::class.java)
            intent.putExtra(RouterKeys.KEY_TAB_NAME, name)
            intent.putExtra(RouterKeys.KEY_FLAG, inIntro)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
