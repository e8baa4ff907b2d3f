/*
 * Shares one Gson configured with FieldAlias.NAMING for field names, so toJson and fromJson use
 * the same name mapping.
 */
package com.zenletra.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenletra.fish.FieldAlias
import com.zenletra.fish.TypeToken

object JsonHelper {

    private val gson: Gson = GsonBuilder().setFieldNamingStrategy(FieldAlias.NAMING).create()

    fun toJson(obj: Any?): String {
        return gson.toJson(obj)
    }

    fun <T> fromJson(string: String, typeToken: TypeToken<T>): T? {
        return gson.fromJson(string, typeToken.type)
    }

}
