/*
 * Checks how the app's request layer handles failures from the backend. A session the backend has
 * dropped must lead to a toast and a LoginActivity start, and a server error answer must skip
 * onSuccess, show the server's message and still reach onFinished.
 */
package com.zenletra.fish

import android.content.Intent
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.home.LoginActivity
import com.zenletra.fish.http.entity.resp.CartCountResp
import com.zenletra.stub.ApiError
import com.zenletra.network.base.Empty
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Call
import retrofit2.Response

class NetworkTest : AppTest() {

    private val countPath = "doc/api/common/auth/memberShoppingCart/countShoppingCartNum.json"

    @Test
    fun expiredLoginOpensLogin() {
        val member = signIn()
        // Ending the session on the backend makes the token the app still holds fail on its next
        // request.
        backend.logout(member.token!!)
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent()).setup().get()
        waitUntil { ShadowToast.getTextOfLatestToast() == "身份验证失败，请重新登录" }
        // Every started intent is drained, because LoginActivity need not be the first activity
        // HomeActivity started.
        val started = generateSequence { shadowOf(home).nextStartedActivity }.map { it.component?.className }.toList()
        assert(LoginActivity::class.java.name in started)
    }

    @Test
    fun serverErrorShowsItsMessage() {
        signIn()
        // This handler makes the backend answer the count request with error code E-1 and the
        // message checked below.
        backend.post(countPath) { throw ApiError("E-1", "购物车暂不可用") }
        var successes = 0
        var finished = false
        OrderApi.getService().countCartItems(Empty).enqueue(object : CommonCallback<CartCountResp>(
                Robolectric.buildActivity(HomeActivity::class.java, Intent()).get()) {
            override fun onSuccess(call: Call<CartCountResp>?, response: Response<CartCountResp>?) { successes++ }
            override fun onFinished() { finished = true }
        })
        // The test waits on onFinished rather than onSuccess, so it ends whether or not the call
        // succeeds.
        waitUntil { finished }
        assertEquals(0, successes)
        assertEquals("购物车暂不可用", ShadowToast.getTextOfLatestToast())
    }
}
