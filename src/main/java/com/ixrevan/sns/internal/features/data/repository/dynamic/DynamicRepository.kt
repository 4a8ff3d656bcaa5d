/*
 * Maps text keys to string resources by name at run time. getIdentifier returns 0 for a name with
 * no resource, and that becomes null here.
 */
package com.ixrevan.sns.internal.features.data.repository.dynamic

import android.content.Context

/**
 * Texts looked up by key at run time: each key is the name of a string resource.
 */
internal class DynamicRepository(private val context: Context) {

    /**
     * Returns null for a key that names no string resource.
     */
    fun getString(key: String): String? {
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id == 0) null else context.getString(id)
    }
}
