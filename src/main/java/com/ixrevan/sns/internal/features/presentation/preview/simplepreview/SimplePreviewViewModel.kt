/*
 * Decodes the preview photo and picks one of two states once, in a coroutine started at
 * construction. Decoding runs on the IO dispatcher, the strings are read after it, and states
 * emits only after the state leaves null.
 */
package com.ixrevan.sns.internal.features.presentation.preview.simplepreview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.internal.core.presentation.common.StateSource
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The view model of the simple photo preview: loads the photo and the texts, and tells a clean
 * photo from one with a quality issue.
 */
internal class SimplePreviewViewModel(
    private val imageData: PhotoPreviewWithQuality?,
    private val strings: DynamicRepository,
) : ViewModel(), StateSource<SimplePreviewViewModel.ViewState> {

    sealed class ViewState {
        class Preview(val bitmap: Bitmap, val confirmButtonText: CharSequence?, val retakeButtonText: CharSequence?) : ViewState()

        class QualityIssue(val bitmap: Bitmap, val retakeButtonText: CharSequence?, val message: String?) : ViewState()
    }

    /**
     * Stays null, so states emits nothing, when the image data, its file or the decoded bitmap is
     * null.
     */
    private val state = MutableStateFlow<ViewState?>(null)

    override val states: Flow<ViewState> = state.filterNotNull()

    init {
        viewModelScope.launch {
            val imageData = imageData ?: return@launch
            // BitmapFactory.decodeFile returns null for a file it cannot decode, which ends the
            // coroutine here.
            val bitmap = withContext(Dispatchers.IO) { imageData.file?.let { BitmapFactory.decodeFile(it.path) } } ?: return@launch
            val retakeText = strings.getString("sns_preview_action_retake")
            // Only an OK check result shows the confirm action; any other result shows the quality
            // message with just the retake action.
            state.value = if (imageData.qualityCheckResult == PhotoPreviewWithQuality.QualityCheckResult.OK) {
                ViewState.Preview(bitmap, strings.getString("sns_preview_action_confirm"), retakeText)
            } else {
                ViewState.QualityIssue(bitmap, retakeText, strings.getString("sns_preview_quality_issue"))
            }
        }
    }
}
