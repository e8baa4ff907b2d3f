/*
 * Server reply envelope; CallWrapper.execute reads success() and turns false into a
 * CommandException carrying errorCode and errorMsg.
 */
package com.zenletra.network.base

class BaseResponse<T>(
        val success: Boolean,

        val errorCode: String?,

        val errorMsg: String?,

        val debugInfo: Any?,

        var timestamp: Long,

        var data: T
) {

    fun success(): Boolean {
        return success
    }
}
