/*
 * Shows the member's saved shipping addresses in a list, in one of three modes: view, pick or
 * manage. The mode comes from the launching intent. The list first shows AccountManager's cached
 * addresses, then is refreshed by a reload. Row taps either return the chosen address id to the
 * caller or open AddressActivity to edit it. Delete and set-default requests go to MemberApi, and
 * each success reloads the cache before the adapter is redrawn.
 */
package com.zenletra.fish.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.widget.SwitchCallbacks
import com.zenletra.common.widget.ToastUtils
import com.zenletra.common.widget.WGActionSheet
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.AddressAdapter
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MemberApi
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.AddressInfo
import com.zenletra.network.base.Empty
import kotlinx.android.synthetic.main.activity_address_list.*
import retrofit2.Call
import retrofit2.Response
import java.io.Serializable

class AddressListActivity : BaseActivity(), View.OnClickListener, View.OnLongClickListener {

    /**
     * Mode codes travel through the intent extra UriRouter.operationKey. Callers read them through
     * the getters or their aliases.
     */
    companion object {
        /**
         * 浏览
         */
        private const val MODE_VIEW = 0
        /**
         * 选择
         */
        private var MODE_PICK = 1
        /**
         * 管理
         */
        private var MODE_MANAGE = 2
        /**
         * The code comes from BaseActivity.generateRequestCode. onActivityResult uses it to tell
         * the first-address flow apart from other results.
         */
        private val REQUEST_ADDRESS = BaseActivity.generateRequestCode()

        fun getViewMode(): Int {
            return MODE_VIEW
        }

        fun getPickMode(): Int {
            return MODE_PICK
        }

        fun getManageMode(): Int {
            return MODE_MANAGE
        }

        // The other forms callers use for the modes and for startForResult.
        val launcher get() = this
        val defaultMode get() = getViewMode()
        val editMode get() = getManageMode()
        fun readViewMode() = getViewMode()
        /**
         * Same as startForResult with the same defaults, so a bare start(activity) opens view mode
         * with request code 0.
         */
        fun start(activity: Activity, requestCode: Int = 0, mode: Int = getViewMode()) = startForResult(activity, requestCode, mode)

        fun startForResult(
                activity: Activity,
                requestCode: Int = 0,
                mode: Int = getViewMode()
        ) {
            val intent = Intent(activity, AddressListActivity::class.java)
                    .apply {
                        putExtra(UriRouter.operationKey, mode)
                    }
            activity.startActivityForResult(intent, requestCode)
        }

    }

    private var adapter: AddressAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * Set once in onCreate from the intent. It decides what a plain row tap does in onClick.
     */
    private var mode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_list)

        // A missing extra falls back to view mode (0).
        mode = intent.getIntExtra(UriRouter.operationKey, getViewMode())

        // In view mode with no cached address, this opens the add screen at once. Its result is
        // then passed straight back in onActivityResult.
        if (mode == getViewMode() && AccountManager.getAddresses().isEmpty()) {
            AddressActivity.launch(this, REQUEST_ADDRESS)
        }

        initViews()
        observeAddresses()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result of the add screen opened from onCreate is passed to this activity's caller
        // unchanged, and this screen closes with it.
        if (requestCode == REQUEST_ADDRESS) {
            setResult(resultCode, data)
            finish()
        } else {
            // Other requests only refresh the list from the cache, and only when they end with
            // RESULT_OK.
            if (resultCode == RESULT_OK) {
                adapter?.replaceItems(AccountManager.getAddresses())
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(view: View?) {
        // Branches are tried in order. Each button branch checks its id before the final branch
        // that matches any view tagged with an AddressInfo. So a tagged delete, edit or default
        // button never falls through to the row action.
        when {
            view?.id == R.id.navigation_iv_left -> finish()
            view?.id == R.id.item_tv_btn || view?.id == R.id.addr_add_btn -> // 新增收货地址
                AddressActivity.launch(this)
            // Deletion waits for the right-hand button of the confirm dialog. An address with a
            // null id is sent as 0.
            view?.id == R.id.addr_tv_delete && view.tag is AddressInfo -> {
                val item = view.tag as AddressInfo
                WGDialog(this).apply {
                    setMessage("确认删除地址?")
                    setLeftText("取消")
                    setRightText("删除")
                    setButtonListener(WGDialog.Item.RIGHT, SwitchCallbacks.OnToggleListener { _, _ ->
                        deleteAddress(item.addressId ?: 0)
                    })
                }.show()
            }
            view?.id == R.id.addr_tv_edit && view.tag is AddressInfo -> {
                // 编辑地址
                val item = view.tag as AddressInfo
                AddressActivity.launch(this, 0, getManageMode(), item.addressId ?: 0)
            }
            view?.id == R.id.addr_tv_default && view.tag is AddressInfo -> {
                // 设置默认地址
                val item = view.tag as AddressInfo
                setDefaultAddress(item.addressId ?: 0)
            }
            // A row tap whose tag is an AddressInfo. View and pick mode behave the same way here.
            // Manage mode opens the edit screen, like the edit button.
            view?.tag is AddressInfo -> {
                val item = view.tag as AddressInfo
                when (mode) {
                    getViewMode(), getPickMode() -> {
                        // 点击地址, 作为选中的地址返回
                        val data = Intent()
                        // The id is put as a Serializable extra, so a null id is put as null
                        // rather than replaced by 0.
                        data.putExtra(UriRouter.addressIdKey, item.addressId as Serializable?)
                        setResult(RESULT_OK, data)
                        finish()
                    }
                    getManageMode() -> {
                        // 管理模式进入修改页
                        AddressActivity.launch(this, 0, getManageMode(), item.addressId ?: 0)
                    }
                }
            }
        }
    }

    override fun onLongClick(view: View?): Boolean {
        // Only views tagged with an AddressInfo offer the one-item delete sheet. Returning true
        // consumes the long press, and false lets other handling run.
        return if (view?.tag is AddressInfo) {
            WGActionSheet(this).setButtons(arrayOf("删除"),
                    SwitchCallbacks.OnToggleListener { _, _ ->
                        deleteAddress((view.tag as AddressInfo).addressId ?: 0)
                    }, "", WGActionSheet.Type.Warning).show()
            true
        } else {
            false
        }
    }

    private fun initViews() {
        adjustTitle(navigation, navigation_rl)
        navigation_title.text = "收货地址"
        navigation_iv_left.setOnClickListener(this)

        // The adapter sends item clicks back to this activity's onClick. It starts with whatever
        // AddressInfo list the cache holds now, before observeAddresses reloads it.
        adapter = AddressAdapter().apply {
            setClickListener(this@AddressListActivity)
            replaceItems(AccountManager.getAddresses())
        }
        layoutManager = LinearLayoutManager(this)
        addr_recycler_view.apply {
            layoutManager = this@AddressListActivity.layoutManager
            adapter = this@AddressListActivity.adapter
        }

        addr_add_btn.setOnClickListener(this)
    }

    private fun observeAddresses() {
        // loadAddresses refreshes the shared cache, and onLoaded then redraws the list from
        // AccountManager.getAddresses.
        AccountManager.loadAddresses(object : AccountManager.AddressListener {
            override fun onLoaded() {
                adapter?.replaceItems(AccountManager.getAddresses())
            }

            override fun onFailure(error: String, msg: String) {

            }
        })
    }

    private fun deleteAddress(addressId: Long) {
        // The request body pairs the key "addressId" with the id. CommonCallback is built with
        // this activity.
        MemberApi.instance.deleteMemberAddress(Pair("addressId", addressId)).enqueue(object : CommonCallback<Empty>(this) {
            override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                // The list is not edited locally. It is redrawn only after the cache reload
                // started by a successful delete has finished.
                AccountManager.loadAddresses(object : AccountManager.AddressListener {
                    override fun onLoaded() {
                        adapter?.replaceItems(AccountManager.getAddresses())
                    }

                    override fun onFailure(error: String, msg: String) {

                    }
                })
            }

        })
    }

    private fun setDefaultAddress(addressId: Long) {
        // This request sends the id under "memberAddressId", not "addressId" as the delete does.
        MemberApi.instance.updateDefaultMemberAddress(Pair("memberAddressId", addressId)).enqueue(object : CommonCallback<Empty>(this) {
            override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                AccountManager.loadAddresses(object : AccountManager.AddressListener {
                    override fun onLoaded() {
                        // The success toast appears only after the reload finishes, so the redrawn
                        // list already shows the new default.
                        ToastUtils.showText(this@AddressListActivity, "设置成功")
                        adapter?.replaceItems(AccountManager.getAddresses())
                    }

                    override fun onFailure(error: String, msg: String) {

                    }
                })
            }
        })
    }
}
