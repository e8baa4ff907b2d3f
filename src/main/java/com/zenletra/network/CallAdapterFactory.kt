/*
 * Lets Retrofit service methods that return Call<T> receive a CallWrapper around the real call.
 */
package com.zenletra.network

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class CallAdapterFactory : CallAdapter.Factory() {
    override fun get(
        type: Type?,
        annotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): CallAdapter<*, *>? {
        // Returning null for any other return type leaves that method to other factories.
        if (CallAdapter.Factory.getRawType(type) != Call::class.java) return null

        // Takes T from Call<T> as the type the converter must produce; for example,
        // Call<BaseResponse<Foo>> yields BaseResponse<Foo>.
        val responseType = CallAdapter.Factory.getParameterUpperBound(0, type as ParameterizedType?)
        return ResponseCallAdapter(responseType)
    }

    private class ResponseCallAdapter(private val type: Type) : CallAdapter<Any, CallWrapper<*>> {

        override fun responseType(): Type {
            return type
        }

        override fun adapt(call: Call<Any>): CallWrapper<*> {
            return CallWrapper(call)
        }
    }
}
