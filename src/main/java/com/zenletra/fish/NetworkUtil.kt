/*
 * Reports whether the active network is connected, using ConnectivityManager's NetworkInfo; with
 * no active network the info is null and isNetworkConnected returns false.
 */
package com.zenletra.fish

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

class NetworkUtil {
    companion object {
        fun isNetworkConnected(context: Context): Boolean {
            val network = getActiveNetworkInfo(context)
            return network != null && network.isConnected
        }

        fun getActiveNetworkInfo(context: Context): NetworkInfo? {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivityManager?.activeNetworkInfo
        }
    }
}
