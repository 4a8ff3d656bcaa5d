/*
 * The state holder behind a document sheet, moving through Loading, Preparation and Content.
 * Construction launches processDocument, which by default goes straight to prepareIfNeeded and
 * shows the preparation, with texts keyed by the subclass's document type. onPreparationContinue,
 * or skipPreparation from a subclass, runs onPrepare, which returns to Loading. loadData then
 * fills Content with the type's title and message. Subclasses steer this flow by overriding the
 * open steps.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.internal.core.presentation.common.StateSource
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.ProfileResponse
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.domain.DocumentFlowInteractor
import com.ixrevan.sns.internal.features.domain.documents.DocumentsInteractor
import com.ixrevan.sns.internal.features.domain.mrtd.MrtdInteractor
import com.ixrevan.sns.internal.features.presentation.utils.PreviewUtils
import com.ixrevan.sns.internal.log.SnsLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The view model of a document sheet. On start it processes the document: the preparation shows
 * first where the subclass asks for it, and going on runs [onPrepare]; then the document's texts
 * load by document type.
 */
internal abstract class SNSPreviewPhotoDocumentViewModel(
    val document: Document,
    savedStateHandle: SavedStateHandle,
    commonRepository: CommonRepository,
    private val dynamicRepository: DynamicRepository,
    extensionsRepository: ExtensionsRepository,
    utils: PreviewUtils,
    documentsDomain: DocumentsInteractor,
    documentFlow: DocumentFlowInteractor,
    mrtdDomain: MrtdInteractor,
) : ViewModel(), StateSource<SNSPreviewPhotoDocumentViewModel.ViewState> {

    sealed class ViewState {
        object Loading : ViewState()

        data class Preparation(val text: String?, val buttonText: String?) : ViewState()

        data class Content(val title: String?, val message: String?) : ViewState()
    }

    private val state = MutableStateFlow<ViewState>(ViewState.Loading)

    override val states: Flow<ViewState> = state

    abstract fun getDocumentType(): String

    init {
        // Launched from the base class's init, so getDocumentType may run before the subclass's
        // own properties are initialised.
        viewModelScope.launch { processDocument(DocumentType(getDocumentType()), ProfileResponse()) }
    }

    open suspend fun processDocument(documentType: DocumentType, profileResponse: ProfileResponse) {
        prepareIfNeeded()
    }

    /**
     * Always shows the preparation unless overridden; a subclass can call skipPreparation instead.
     */
    open suspend fun prepareIfNeeded() = runPreparation()

    /**
     * Shows the preparation; [onPrepare] runs when the user goes on.
     */
    fun runPreparation() {
        // For type PASSPORT the keys are sns_preparation_PASSPORT and
        // sns_preparation_action_continue; a missing resource leaves that text null.
        state.value = ViewState.Preparation(
            dynamicRepository.getString("sns_preparation_${getDocumentType()}"),
            dynamicRepository.getString("sns_preparation_action_continue"),
        )
    }

    suspend fun skipPreparation() = onPrepare()

    fun onPreparationContinue() {
        // Launched so the click handler need not suspend; the coroutine lives as long as the view
        // model.
        viewModelScope.launch { onPrepare() }
    }

    open suspend fun onPrepare() {
        // Stays Loading until something such as loadData sets the content.
        state.value = ViewState.Loading
        SnsLog.i(TAG, "Preparation of ${getDocumentType()} is done")
    }

    suspend fun loadData() {
        // Uses the same key pattern as the preparation, e.g. sns_document_title_PASSPORT.
        state.value = ViewState.Content(
            dynamicRepository.getString("sns_document_title_${getDocumentType()}"),
            dynamicRepository.getString("sns_document_message_${getDocumentType()}"),
        )
        SnsLog.i(TAG, "Data of ${getDocumentType()} is loaded")
    }

    companion object {
        const val TAG = "SNSPreviewPhotoDocument"
    }
}
