package com.zenletra.fish

/**
 * Gson's TypeToken under the names the code uses.
 */
typealias TypeToken<T> = com.google.gson.reflect.TypeToken<T>

typealias GsonTypeToken<T> = com.google.gson.reflect.TypeToken<T>

typealias GenericType<T> = com.google.gson.reflect.TypeToken<T>
