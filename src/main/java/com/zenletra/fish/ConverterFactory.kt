/*
 * Plugs into Retrofit as its converter factory. Every request body goes through
 * FormRequestBodyConverter, whatever its declared type or annotations. Each response body is
 * decoded by a ResponseBodyConverter built around an adapter looked up from the declared return
 * type.
 */
package com.zenletra.fish

import java.lang.reflect.Type
import java.nio.charset.Charset

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

class ConverterFactory : Converter.Factory() {

    override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<Annotation>,
            methodAnnotations: Array<Annotation>,
            retrofit: Retrofit
    ): Converter<*, RequestBody> = FormRequestBodyConverter<Any>()

    override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // The adapter is chosen by the Java Type Retrofit passes in, so each endpoint's declared
        // return type drives how its response is decoded.
        val adapter = GsonTypeToken.get(type)
        return ResponseBodyConverter(adapter)
    }

    companion object {

        private val FORM_MEDIA_TYPE =
                MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8")
        private val UTF_8 = Charset.forName("UTF-8")

    }

}
