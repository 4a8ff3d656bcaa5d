/*
 * Creates MrtdReadViewModel for any requested class. It takes the document from the saved state
 * handle, which the base factory fills from defaultArgs, and the repository and chip reader from
 * the service locator.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.internal.core.ServiceLocator
import com.ixrevan.sns.internal.features.data.model.common.MrtdDocument

/**
 * Builds the chip reading view model for the document in the arguments.
 */
internal class MrtdReadViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    defaultArgs: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // A missing document fails creation with an IllegalStateException carrying this message.
        val document = checkNotNull(handle.get<MrtdDocument>("ARGS_MRTD_DOCUMENT")) { "No document in the arguments" }
        return MrtdReadViewModel(document, serviceLocator.dynamicRepository, serviceLocator.mrtdChipReader) as T
    }
}
