/*
 * Adds a preparation switch for proof of address to the shared photo preview view model.
 * processDocument loads document settings and may replace the default shouldPrepare = true before
 * handing off to the base class. prepareIfNeeded then reads that flag to pick runPreparation or
 * skipPreparation, and onPrepare also loads data once the base preparation is done.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.poa

import androidx.lifecycle.SavedStateHandle
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.ProfileResponse
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.domain.DocumentFlowInteractor
import com.ixrevan.sns.internal.features.domain.DocumentRepository
import com.ixrevan.sns.internal.features.domain.documents.DocumentsInteractor
import com.ixrevan.sns.internal.features.domain.mrtd.MrtdInteractor
import com.ixrevan.sns.internal.features.presentation.preview.photo.SNSPreviewPhotoDocumentViewModel
import com.ixrevan.sns.internal.features.presentation.utils.PreviewUtils
import com.ixrevan.sns.internal.log.SnsLog

internal class ProofOfAddressViewModel(
    document: Document,
    savedStateHandle: SavedStateHandle,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    extensionsRepository: ExtensionsRepository,
    documentFlow: DocumentFlowInteractor,
    utils: PreviewUtils,
    mrtdDomain: MrtdInteractor,
    private val documentRepository: DocumentRepository,
    documentsDomain: DocumentsInteractor,
) : SNSPreviewPhotoDocumentViewModel(
    document,
    savedStateHandle,
    commonRepository,
    dynamicRepository,
    extensionsRepository,
    utils,
    documentsDomain,
    documentFlow,
    mrtdDomain,
) {

    /**
     * The default is true, so preparation runs unless settings say otherwise.
     */
    private var shouldPrepare = true

    override fun getDocumentType(): String = document.type.value

    init {
        SnsLog.i("SNSProofOfAddressOld", "Proof of Address document is created")
    }

    override suspend fun processDocument(
        documentType: DocumentType,
        profileResponse: ProfileResponse,
    ) {
        // The flag changes only when settings load and preparationEnabled is non-null. If loading
        // fails, getOrNull gives null and the flag stays true. If preparationEnabled is false,
        // later calls to prepareIfNeeded skip preparation.
        documentRepository.loadSettings().getOrNull()?.let { documentSettingsData ->
            documentSettingsData.preparationEnabled?.let {
                shouldPrepare = it
            }
        }
        // The flag is updated before the base processing runs, so work started from there already
        // sees the loaded setting.
        super.processDocument(documentType, profileResponse)
    }

    override suspend fun onPrepare() {
        super.onPrepare()

        // Runs only after the base onPrepare has finished.
        loadData()
    }

    override suspend fun prepareIfNeeded() {
        if (shouldPrepare) {
            runPreparation()
        } else {
            skipPreparation()
        }
    }
}
