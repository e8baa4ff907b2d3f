/*
 * Supplies the RequestParams that FishApplication puts in AppConfig.params before ApiClient.init.
 * Every getter except getTraceId reads current state on each call, so login, the sign key and
 * location changes reach requests without setting anything up again.
 */
package com.zenletra.fish.app

import com.zenletra.fish.mine.AccountManager
import com.zenletra.network.RequestParams
import java.security.MessageDigest

/**
 * The session values every request carries, read from AccountManager, AppGlobals and LocationHelper.
 */
object AppRequestParams : RequestParams {

    /**
     * The user id is sent only while logged in, but the token is read from the account in either
     * state.
     */
    override fun getUserId2(): Long? = if (AccountManager.isLoggedIn()) AccountManager.account.userId else null

    override fun getToken2(): String? = AccountManager.account.token

    override fun getTraceId(): String? = null

    override fun getSalt(): String? = AppGlobals.signKey()

    override fun getLatitude(): String? = LocationHelper.lastLocation?.latitude?.toString()

    override fun getLongitude(): String? = LocationHelper.lastLocation?.longitude?.toString()

    /** Hex digest of content, cut to length characters. */
    override fun sign(content: String, algorithm: String, charset: String, length: Int): String {
        val bytes = MessageDigest.getInstance(algorithm).digest(content.toByteArray(charset(charset)))
        // Each byte becomes two lowercase hex digits, with negative bytes printed unsigned (-1 as
        // ff), so an MD5 digest gives 32 characters; take(8) keeps the first 8, and a length above
        // 32 returns all of them.
        return bytes.joinToString("") { "%02x".format(it) }.take(length)
    }
}
