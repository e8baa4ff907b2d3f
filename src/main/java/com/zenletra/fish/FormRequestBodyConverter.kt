/*
 * Turns any Retrofit request argument into a form body by putting it into a fresh BaseRequest and
 * handing that request to BaseRequest.toForm.
 */
package com.zenletra.fish

import com.zenletra.network.base.BaseRequest
import com.zenletra.network.base.Empty

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Converter

internal class FormRequestBodyConverter<T>: Converter<T, RequestBody> {

    override fun convert(value: T?): RequestBody? = toFormBody(value)

    fun toFormBody(o: T?): RequestBody {
        return BaseRequest<Any>().run{
            // Empty leaves data unset. A Pair becomes a one-entry map, so "id" to 5 becomes data
            // {id=5}. Anything else is used as data unchanged.
            when (o) {
                is Empty -> Unit
                is Pair<*, *> -> {
                    val filter = HashMap<Any?, Any?>()
                    filter[o.first] = o.second
                    data = filter
                }
                else -> data = o
            }
            BaseRequest.toForm(this)
        }
    }

}
