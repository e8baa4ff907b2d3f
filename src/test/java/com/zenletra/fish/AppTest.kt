package com.zenletra.fish

import android.os.Looper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.mine.AccountManager
import com.zenletra.network.ApiClient
import com.zenletra.stub.Backend
import com.zenletra.stub.Member
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import retrofit2.Retrofit

/**
 * Base of the app's tests: the stand-in backend runs on the port of the app's base_url setting and
 * starts empty for each test; the app starts logged out.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {

    lateinit var backend: Backend

    @Before
    fun resetBackendAndAccount() {
        backend = Backend.start(TestApplication.PORT)
        backend.reset()
        AccountManager.replaceAccount(AccountInfo())
        AccountManager.loginPending = false
        AccountManager.tokenLoginPending = false
        AccountManager.logoutPending = false
    }

    /** Lets the answers still on their way land in the test that asked for them, not the next one. */
    @After
    fun letAnswersLand() {
        val client = ApiClient::class.java.getDeclaredField("wgHttp").apply { isAccessible = true }.get(null)
        val retrofit = ApiClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.get(client) as Retrofit
        val dispatcher = (retrofit.callFactory() as OkHttpClient).dispatcher()
        val end = System.currentTimeMillis() + 2000
        // An answer may send the next request (a reload after a change): wait for that one too.
        do {
            while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        } while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end)
    }

    /** Runs the main looper until cond holds (network answers arrive on other threads). */
    fun waitUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in ${timeoutMs}ms")
            Thread.sleep(10)
        }
    }

    /** Lets queued network answers arrive and be handled. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A member of the backend, signed in on the app as a token login would leave it. */
    fun signIn(member: Member = backend.addMember("13800000000")): Member {
        AccountManager.replaceAccount(Gson().fromJson(backend.gson.toJson(member), AccountInfo::class.java))
        return member
    }
}

/** Runs the refresh listener the screen gave this layout, as a pull-down gesture ends by doing. */
fun SwipeRefreshLayout.pull() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
