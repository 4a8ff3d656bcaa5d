/*
 * Creates ProofOfAddressViewModel from the document given at construction and from services pulled
 * out of the service locator, and passes the saved state handle through. The document is checked
 * only when create runs, so a null document fails then, not when the factory is built.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.poa

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.internal.core.ServiceLocator
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.domain.DocumentRepository

/**
 * Builds the proof of address view model; it needs the document.
 */
internal class ProofOfAddressViewModelFactory(
    private val document: Document?,
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    defaultArgs: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        val document = checkNotNull(document) { "No document in the arguments" }
        return with(serviceLocator) {
            // A new DocumentRepository is built for each view model, keyed by the document's type.
            ProofOfAddressViewModel(
                document,
                handle,
                commonRepository,
                dynamicRepository,
                extensionsRepository,
                documentFlowInteractor,
                previewUtils,
                mrtdInteractor,
                DocumentRepository(context, document.type),
                documentsInteractor,
            )
        } as T
    }
}
