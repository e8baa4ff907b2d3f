/*
 * Activity base that keeps a shared list of live activities in creation order for app-wide
 * navigation helpers, plus a destroyed flag and a per-id view cache. onCreate appends each
 * instance and onDestroy removes it, so the last entry is the newest activity still alive. The
 * static helpers call finish() on matching entries, and removal happens later, when each one's
 * onDestroy runs.
 */
package com.zenletra.common.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import java.util.ArrayList
import java.util.HashMap

open class WGBaseActivity : AppCompatActivity() {
    private var destroyed = false
    private var viewCache: HashMap<Int, View>? = null

    companion object {
        // 已创建、尚未销毁的 Activity 栈
        protected val activities: MutableList<Activity> = ArrayList()
        val topActivity: Activity?
            get() = if (activities.isNotEmpty()) activities[activities.size - 1] else null

        fun finishActivity(actClass: Class<*>) {
            for (activity in activities) {
                if (activity.javaClass == actClass) {
                    activity.finish()
                }
            }
        }

        // Other names callers use for the helpers here.
        fun currentActivity() = topActivity
        fun finishAllExcept(actClass: Class<*>) = finishOthers(actClass)
        fun backTo(actClass: Class<*>) = finishAbove(actClass)
        fun backToActivity(actClass: Class<*>) = finishAbove(actClass)
        fun SetTabHome(actClass: Class<*>) = finishAbove(actClass)

        fun finishOthers(actClass: Class<*>) {
            for (activity in activities) {
                if (activity.javaClass != actClass) {
                    activity.finish()
                }
            }
        }

        fun finishAll() {
            for (activity in activities) {
                activity.finish()
            }
        }

        // 从栈顶往下关闭，直到遇到 actClass 或正在关闭的 Activity
        fun finishAbove(actClass: Class<*>) {
            // Walks from newest to oldest. With the list [A, B, C, D], finishAbove(B) finishes D
            // and C and stops at B. If no B is present, it finishes down to the first entry that
            // is already finishing, or the whole list.
            for (i in activities.indices.reversed()) {
                val activity = activities[i]
                if (activity.javaClass == actClass || activity.isFinishing) {
                    break
                }
                activity.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activities.add(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        activities.remove(this)
    }

    /**
     * The getter gets a different JVM name because its default name would clash with the
     * isActivityDestroyed() function below.
     */
    @get:JvmName("activityDestroyed")
    val isActivityDestroyed: Boolean
        get() = destroyed

    fun isActivityDestroyed() = destroyed

    fun isActivityDead() = destroyed

    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![id]
        if (v == null) {
            v = findViewById<View>(id)
            viewCache!![id] = v
        }

        return v
    }
}
