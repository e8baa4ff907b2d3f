/*
 * Converts each Retrofit response body for one target type. It parses the whole body as a JSON
 * object, records the timestamp, checks success, and only then decodes data. Parse failures and
 * data-decoding failures both surface as ModelConvertException. A false or missing success
 * surfaces as CommandException carrying errorCode and errorMsg.
 */
package com.zenletra.fish

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenletra.network.AppConfig
import com.zenletra.network.JsonHelper
import com.zenletra.network.base.Empty
import com.zenletra.network.exception.CommandException
import com.zenletra.network.exception.ModelConvertException
import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * Reads the BaseResponse envelope {success, errorCode, errorMsg, debugInfo, timestamp, data}: returns
 * data as the declared type, or throws CommandException when success is false. The envelope's
 * timestamp becomes the server time.
 */
class ResponseBodyConverter<T>(private val typeToken: TypeToken<T>) : Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T? {
        val envelope: JsonObject
        try {
            envelope = JsonParser.parseString(value.string()).asJsonObject
        } catch (e: Exception) {
            throw ModelConvertException(e)
        } finally {
            // The body is closed in finally, so it is released even when reading or parsing
            // throws.
            value.close()
        }
        // This runs before the success check, so failed responses also update
        // AppConfig.serverTime; a non-primitive timestamp is ignored.
        envelope.get("timestamp")?.takeIf { it.isJsonPrimitive }?.let { AppConfig.serverTime = it.asLong }
        // A missing success field counts as failure, the same as false.
        if (envelope.get("success")?.asBoolean != true) {
            throw CommandException(envelope.stringOrNull("errorCode"), envelope.stringOrNull("errorMsg"))
        }
        // Calls declared with Empty skip data entirely and get the Empty object back, even when
        // data is absent.
        @Suppress("UNCHECKED_CAST")
        if (typeToken.rawType == Empty::class.java) return Empty as T
        // A response with no data field yields null rather than an error.
        val data = envelope.get("data") ?: return null
        try {
            return JsonHelper.fromJson(data.toString(), typeToken)
        } catch (e: Exception) {
            throw ModelConvertException(e)
        }
    }

    /**
     * Absent and JSON-null fields both give null, so the exception can carry a null code or
     * message.
     */
    private fun JsonObject.stringOrNull(name: String): String? =
            get(name)?.takeIf { !it.isJsonNull }?.asString
}
