package com.zenletra.network.exception

/**
 * A response body that could not be read as the declared type.
 */
class ModelConvertException(cause: Throwable?) : Exception(cause)
