/*
 * Keeps the signed-in account as process-wide state, loading it from shared preferences when the
 * object is first used and writing it back as JSON after each change. Code, phone and token logins
 * each send one request. Their callbacks call applyAccount, which stores the member, saves it,
 * refetches the address and auth lists and sets the push alias. Three pending flags keep requests
 * from overlapping: while a login or logout is running, a new login gets only onComplete. A code
 * or phone login cancels a token login that is still running. The callbacks in this package clear
 * the flags and reset the state.
 */
package com.zenletra.fish.mine

import com.google.gson.Gson
import com.umeng.message.PushAgent
import com.zenletra.fish.AppPrefs
import com.zenletra.fish.MemberApi
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.http.entity.bean.AddressInfo
import com.zenletra.fish.http.entity.bean.AuthInfo
import com.zenletra.fish.http.entity.resp.LoginResp
import com.zenletra.network.base.Empty
import retrofit2.Call

object AccountManager {
    /**
     * The store may be null; every access uses safe calls, so a null store skips saving, and
     * loading then falls back to a fresh AccountInfo.
     */
    private val prefs = AppPrefs.getSharedPrefs("user")
    private val gson = Gson()
    private val prefsKey = "user"

    val channelCode = "CE-005"

    var sessionToken = ""
    /**
     * Always set in init, so reads never hit an uninitialized lateinit; the JvmName stops the
     * getter from clashing with getAccount() on the JVM, as with addresses and inviteCode.
     */
    @get:JvmName("accountValue")
    lateinit var account: AccountInfo
    @get:JvmName("addressesValue")
    val addresses = mutableListOf<AddressInfo>()
    /**
     * Chosen by refreshAddresses from addresses; it is null when the list is empty.
     */
    var defaultAddress: AddressInfo? = null

    val authList = mutableListOf<AuthInfo>()

    fun isLoggedIn() = account.isLogin

    /**
     * A null level counts as 0; for example, level 15 is gold but not platinum.
     */
    fun isGoldMember() = (account.level ?: 0) >= 10
    fun isPlatinumMember() = (account.level ?: 0) >= 20

    /**
     * A null or empty mobile both count as no mobile.
     */
    fun hasMobile() = account.mobile.isNullOrEmpty().not()

    fun hasInviter() = account.inviter != null

    fun getInviteCode() = account.inviteCode

    // Function forms of the properties above, as callers use them.
    @get:JvmName("inviteCodeValue")
    val inviteCode get() = account.inviteCode
    fun getAccount() = account
    fun getAddresses() = addresses

    /**
     * Changes only the local copy and saves it; no request is sent.
     */
    fun updateMobile(phone: String) {
        account.mobile = phone
        persistAccount()
    }

    /**
     * Unlike applyAccount, this does not refetch addresses or auth entries and does not set the
     * push alias.
     */
    fun replaceAccount(account: AccountInfo) {
        this.account = account
        persistAccount()
    }

    fun loadAddresses(listener: AddressListener?) {
        fetchAddressList(listener)
    }

    fun loadAuthList(listener: AuthListener?) {
        fetchAuthList(listener)
    }
    /**
     * Holds only the token-login call, so that code and phone logins can cancel it.
     */
    internal var pendingCall: Call<LoginResp>? = null
    internal var loginPending = false
    internal var tokenLoginPending = false
    internal var logoutPending = false
    fun loginWithCode(code: String, listener: LoginListener?) {
        if (tokenLoginPending) {
            pendingCall?.cancel()
        }
        // A rejected request gets onComplete and never onSuccess or onFailure.
        if (loginPending || logoutPending) {
            listener?.onComplete()
            return
        }
        loginPending = true
        val params = mutableMapOf<String, Any>()
        params["appType"] = 1
        params["code"] = code
        MemberApi.instance.loginByWxCode(params).enqueue(CodeLoginCallback(listener, code))
    }

    fun loginWithPhone(phone: String, code: String, listener: LoginListener?) {
        if (tokenLoginPending) {
            pendingCall?.cancel()
        }
        if (loginPending || logoutPending) {
            listener?.onComplete()
            return
        }
        loginPending = true
        val params = mutableMapOf<String, String>()
        params["mobile"] = phone
        params["code"] = code
        MemberApi.instance.loginByMobileAndVerificationCode(params).enqueue(PhoneLoginCallback(listener, code))
    }

    /**
     * A missing token is sent as an empty string.
     */
    fun loginWithToken(listener: LoginListener? = null) {
        if (loginPending || logoutPending || tokenLoginPending) {
            listener?.onComplete()
            return
        }
        tokenLoginPending = true
        val params = mutableMapOf<String, String>()
        params["token"] = account.token ?: ""
        pendingCall = MemberApi.instance.getUserInfoByToken(params)
        pendingCall?.enqueue(LoginTokenCallback(listener))
    }

    /**
     * Only a logout already in progress blocks this; pending logins do not.
     */
    fun logout(listener: LoginListener? = null) {
        if (logoutPending) {
            listener?.onComplete()
            return
        }
        logoutPending = true
        MemberApi.instance.logout(Empty).enqueue(LogoutCallback(listener))
    }

    /**
     * The account must be assigned first, because the address fetch and the push alias both read
     * account.userId.
     */
    internal fun applyAccount(info: AccountInfo) {
        account = info
        persistAccount()
        fetchAddressList()
        fetchAuthList()
        setPushAlias()
    }

    private fun fetchAuthList(listener: AuthListener? = null) {
        val params = "page" to 1L
        MemberApi.instance.queryMemberVerified(params).enqueue(AuthListCallback(listener))
    }

    private fun fetchAddressList(listener: AddressListener? = null) {
        val params = "memberId" to account.userId
        MemberApi.instance.searchMemberAddresses(params).enqueue(AddressListCallback(listener))
    }

    // The first address is the fallback; an address flagged as default takes precedence.
    internal fun refreshAddresses() {
        // Reset first so an empty list leaves it null. With three addresses where only the second
        // is flagged, the second wins. With none flagged, the first is used. With several flagged,
        // the last flagged one wins.
        defaultAddress = null
        addresses.forEachIndexed { index, addressInfo ->
            addressInfo.userId = account.userId
            if (index == 0) {
                defaultAddress = addressInfo
            }
            if (addressInfo.isDefault()) {
                defaultAddress = addressInfo
            }
        }
    }

    private fun setPushAlias() {
        PushAgent.getInstance(AppGlobals.app()).setAlias("${account.userId}", "wg_fish", AliasLogCallback)
    }

    internal fun persistAccount() {
        prefs?.edit()?.putString(prefsKey, gson.toJson(account))?.apply()
    }

    /**
     * A missing or empty saved value gives a fresh AccountInfo.
     */
    private fun loadAccount() {
        val info = prefs?.getString(prefsKey, "")
        account = if (info.isNullOrEmpty().not())
            gson.fromJson(info, AccountInfo::class.java)
        else
            AccountInfo()
    }

    init {
        loadAccount()
    }

    /**
     * In the methods here, onComplete is called only when a request is dropped because another one
     * is pending.
     */
    interface LoginListener {
        fun onSuccess(msg: String = "")
        fun onFailure(code: String = "", msg: String = "")
        fun onComplete()
    }

    interface AddressListener {
        fun onLoaded()
        fun onFailure(code: String = "", msg: String = "")
    }

    interface AuthListener {
        fun onLoaded()
        fun onFailure(code: String = "", msg: String = "")
    }
}
