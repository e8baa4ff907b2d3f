package com.zenletra.fish.mine

import com.zenletra.fish.http.entity.bean.AccountInfo

/**
 * The signed-in account under the names callers use. Every member reads or writes AccountManager.
 */
open class AccountSession {
    fun getAccount(): AccountInfo = AccountManager.account
    fun current() = getAccount()
    fun currentUser() = getAccount()
    fun user() = getAccount()
    fun getUserId() = getAccount().userId
    fun shopId(): Long = getAccount().shopId ?: 0L
    fun getShopId() = shopId()
    // Shop owners are the members from level 20, the ones MineFragment shows no inviter for.
    fun isShopOwner() = AccountManager.isPlatinumMember()
    fun isLoggedIn() = AccountManager.isLoggedIn()
    fun isInvited() = AccountManager.hasInviter()
    fun addressList() = AccountManager.addresses

    fun saveAccount(account: AccountInfo) {
        AccountManager.replaceAccount(account)
    }

    fun saveAccount() {
        AccountManager.persistAccount()
    }
}

object UserSession : AccountSession()
