package com.ixrevan.sns.internal.core

import android.content.Context
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.domain.mrtd.MrtdChipReader
import com.ixrevan.sns.internal.features.domain.mrtd.StubMrtdChipReader

/**
 * Hands the screens' view model factories what their view models are built from.
 */
internal class ServiceLocator(val context: Context) {

    val dynamicRepository: DynamicRepository by lazy { DynamicRepository(context) }

    val mrtdChipReader: MrtdChipReader by lazy { StubMrtdChipReader() }
}
