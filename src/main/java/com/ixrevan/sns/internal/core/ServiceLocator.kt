package com.ixrevan.sns.internal.core

import android.content.Context
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository

/**
 * Hands the screens' view model factories what their view models are built from.
 */
internal class ServiceLocator(val context: Context) {

    val dynamicRepository: DynamicRepository by lazy { DynamicRepository(context) }
}
