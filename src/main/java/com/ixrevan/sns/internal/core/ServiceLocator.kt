/*
 * Lazy members are built on first read; the others are built with the locator.
 * BaseDocumentFragment makes one locator per fragment, so each fragment's locator builds its own
 * instances, and its context there is the application context.
 */
package com.ixrevan.sns.internal.core

import android.content.Context
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.domain.DocumentFlowInteractor
import com.ixrevan.sns.internal.features.domain.documents.DocumentsInteractor
import com.ixrevan.sns.internal.features.domain.mrtd.MrtdInteractor
import com.ixrevan.sns.internal.features.domain.mrtd.MrtdChipReader
import com.ixrevan.sns.internal.features.domain.mrtd.StubMrtdChipReader
import com.ixrevan.sns.internal.features.presentation.utils.PreviewUtils

/**
 * Hands the screens' view model factories what their view models are built from.
 */
internal class ServiceLocator(val context: Context) {

    /**
     * Built on first read with the locator's context.
     */
    val dynamicRepository: DynamicRepository by lazy { DynamicRepository(context) }

    /**
     * Typed as the MrtdChipReader interface; the StubMrtdChipReader instance is made on first
     * read.
     */
    val mrtdChipReader: MrtdChipReader by lazy { StubMrtdChipReader() }

    val commonRepository = CommonRepository()
    val extensionsRepository = ExtensionsRepository()
    val documentFlowInteractor = DocumentFlowInteractor()
    val previewUtils = PreviewUtils()
    val documentsInteractor = DocumentsInteractor()
    val mrtdInteractor = MrtdInteractor()
}
