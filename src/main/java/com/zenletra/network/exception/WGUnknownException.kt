package com.zenletra.network.exception

/**
 * A response that is neither a success nor a server error.
 */
class WGUnknownException(message: String?) : Exception(message)
