package com.zenletra.fish

import com.google.gson.FieldNamingPolicy
import com.google.gson.FieldNamingStrategy
import java.lang.reflect.Field

/**
 * The JSON name of a bean field, given as value, target or a (the form some beans use under the
 * name ace). Honoured by the Gson of JsonHelper
 * (requests and responses) through NAMING.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldAlias(val value: String = "", val target: String = "", val a: String = "") {
    companion object {
        val NAMING = FieldNamingStrategy { field: Field ->
            val alias = field.getAnnotation(FieldAlias::class.java)
            when {
                alias == null -> FieldNamingPolicy.IDENTITY.translateName(field)
                alias.value.isNotEmpty() -> alias.value
                alias.target.isNotEmpty() -> alias.target
                else -> alias.a
            }
        }
    }
}

typealias ace = FieldAlias
