package com.zenletra.network.exception

/**
 * The server answered with success = false: its errorCode and errorMsg.
 */
class CommandException(val errorCode: String?, val errorMsg: String?) : Exception(errorMsg)
