/*
 * Creates SimplePreviewViewModel for any requested class, with the image data as given and the
 * strings from the service locator.
 */
package com.ixrevan.sns.internal.features.presentation.preview.simplepreview

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.internal.core.ServiceLocator
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality

/**
 * Builds the simple preview's view model.
 */
internal class SimplePreviewViewModelFactory(
    private val imageData: PhotoPreviewWithQuality?,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?,
    private val serviceLocator: ServiceLocator,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // There is no null check here: null image data yields a view model that never emits a
        // state, and the saved state handle goes unused.
        return SimplePreviewViewModel(imageData, serviceLocator.dynamicRepository) as T
    }
}
