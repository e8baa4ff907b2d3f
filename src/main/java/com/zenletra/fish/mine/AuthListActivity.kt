/*
 * Shows the account's identity verifications from AccountManager.authList and lets the user add,
 * delete, mark as default or pick one. The mode passed in the launch intent controls two things:
 * whether an empty list opens AuthActivity at once, and whether tapping an item returns its id.
 * Delete and set-default calls reload AccountManager's list and then refill the adapter from it.
 * Results from AuthActivity either refresh the list or are passed straight back to this screen's
 * caller.
 */
package com.zenletra.fish.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.widget.SwitchCallbacks
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.AuthAdapter
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MemberApi
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.AuthInfo
import com.zenletra.fish.mine.AccountManager.AuthListener
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

/**
 * 实名信息列表
 */
class AuthListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Used only for the automatic launch of AuthActivity, so that its result can be told apart
     * from others in onActivityResult.
     */
    private val requestCode = generateRequestCode()
    private var sourceMode: Int = 0
    private var adapter: AuthAdapter? = null

    /**
     * Holds the mode values and the launcher; LAUNCHER returns the companion itself.
     */
    companion object AuthListLauncher {
        val LAUNCHER get() = this

        private val MODE_DEFAULT = 0
        private var modePick = 1

        fun readDefaultMode(): Int {
            return MODE_DEFAULT
        }

        fun readPickMode(): Int {
            return modePick
        }

        /**
         * The mode goes into the intent under UriRouter.operationKey and is read back in onCreate.
         */
        fun start(activity: Activity, requestCode: Int = 0, mode: Int = readDefaultMode()) {
            val intent = Intent(activity, AuthListActivity::class.java)
            intent.putExtra(UriRouter.operationKey, mode)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_list)
        sourceMode = intent.getIntExtra(UriRouter.operationKey, MODE_DEFAULT)
        // In default mode, an empty list opens the add form right away, and that form's result is
        // forwarded as this screen's own.
        if(sourceMode == MODE_DEFAULT && AccountManager.authList.isEmpty()){
            AuthActivity.start(this, requestCode)
        }
        initViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The automatically launched form's result, including a cancel, is passed to the caller
        // unchanged, and this screen closes.
        if (requestCode == this.requestCode) {
            setResult(resultCode, data)
            finish()
        } else {
            // Any other successful result, such as one from the add buttons, refreshes the rows
            // from the shared list.
            if (resultCode == RESULT_OK) {
                adapter?.replaceItems(AccountManager.authList)
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.navigation_iv_left) {
            finish()

        } else if (view?.id == com.zenletra.fish.R.id.navigation_tv_right || view?.id == com.zenletra.fish.R.id.item_tv_btn) {
            AuthActivity.start(this)
        } else if (view?.id == R.id.item_tv_default && view.tag is AuthInfo) {
            requestRemove((view.tag as AuthInfo).authId)
        } else if (view?.id == R.id.item_tv_delete && view.tag is AuthInfo) {
            val addressInfo = view.tag as AuthInfo
            val dialog = WGDialog(this)
            dialog.setMessage("确认删除实名信息?")
            dialog.setLeftText("取消")
            dialog.setRightText("删除")
            // The delete call runs only when the right button of the confirmation dialog is
            // pressed.
            dialog.setButtonListener(WGDialog.Item.RIGHT, object : SwitchCallbacks.OnToggleListener {
                override fun onToggle(position: Int, checked: Boolean) {
                    requestDelete(addressInfo.authId)
                }
            })
            dialog.show()
        } else if (view?.tag is AuthInfo && sourceMode == MODE_DEFAULT) {
            val authInfo = view?.tag as AuthInfo
            val resultIntent = Intent().also { it.putExtra(UriRouter.authIdKey, authInfo.authId) }
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    private fun initViews() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        val title: TextView = findViewById(R.id.navigation_title)
        title.text = "实名信息"

        val navigationIvLeft: ImageView = findViewById(R.id.navigation_iv_left)
        val navigationIvRight: TextView = findViewById(R.id.navigation_tv_right)
        navigationIvLeft.setOnClickListener(this)
        navigationIvRight.text = "添加"
        navigationIvRight.setOnClickListener(this)

        // The activity is the adapter's click listener, so every row button goes through onClick
        // above.
        adapter = AuthAdapter()
        adapter?.also {
            it.setClickListener(this)
            it.replaceItems(AccountManager.authList)
        }
        val recyclerView: RecyclerView = findViewById(R.id.auth_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    // 删除实名信息
    private fun requestDelete(id: Long) {
        MemberApi.holder.service
            .deleteMemberVerified("memberVerifiedId" to id)
            .enqueue(object : CommonCallback<Empty>(this) {
                override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                    // After a successful delete, the list is reloaded before the rows are
                    // replaced; a failed reload leaves the old rows on screen.
                    AccountManager.loadAuthList(object : AuthListener {
                        override fun onLoaded() {
                            adapter?.replaceItems(AccountManager.authList)
                        }

                        override fun onFailure(errorCode: String, msg: String) {
                        }
                    })
                }
            })
    }

    // 设为默认实名信息
    private fun requestRemove(addressId: Long) {
        MemberApi.holder.service
            .setMemberVerifiedDefault("memberVerifiedId" to addressId)
            .enqueue(object : CommonCallback<Empty>(this) {
                override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                    // After the default changes, the list is reloaded so the rows reflect the
                    // server's new state; a failed reload changes nothing.
                    AccountManager.loadAuthList(object : AuthListener {
                        override fun onLoaded() {
                            adapter?.replaceItems(AccountManager.authList)
                        }

                        override fun onFailure(errorCode: String, msg: String) {
                        }
                    })
                }
            })
    }


}
