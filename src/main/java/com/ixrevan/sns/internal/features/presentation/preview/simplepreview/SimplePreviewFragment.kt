/*
 * Shows a document photo for review and returns the user's choice to the caller as a result
 * bundle: retake, cancel, or confirm with a rotation. newInstance puts the PhotoPreviewWithQuality
 * and the doc set type into the arguments, which imageData and the view model factory both read.
 * handleState draws the view model's state in one of two ways: a quality-issue screen with a
 * single retake button, or a plain preview with confirm and retake buttons. onViewCreated sets a
 * cancelled result as the default, and a button click replaces it through finishWithResult. The
 * rotation field is shared by the rotate button, handleState and resultBundle.
 */
package com.ixrevan.sns.internal.features.presentation.preview.simplepreview

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.presentation.base.BaseResultFragment
import com.ixrevan.sns.core.presentation.helper.ThemeHelper
import com.ixrevan.sns.core.presentation.helper.getIconDrawable
import com.ixrevan.sns.core.presentation.helper.getThemeMode
import com.ixrevan.sns.core.theme.SNSColorElement
import com.ixrevan.sns.core.theme.SNSMetricElement
import com.ixrevan.sns.databinding.SimplePreviewBinding
import com.ixrevan.sns.internal.core.analytics.Control
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.onClick
import com.ixrevan.sns.internal.core.common.setHtmlFromString
import com.ixrevan.sns.internal.features.domain.documents.DocumentPreviewResult
import com.ixrevan.sns.internal.features.domain.documents.PhotoPreviewWithQuality
import java.io.File

internal class SimplePreviewFragment : BaseResultFragment<SimplePreviewBinding, SimplePreviewViewModel.ViewState, SimplePreviewViewModel>() {
    override val screen: Screen
        get() = Screen.DocumentPreviewScreen
    override val idDocSetType: String
        get() = arguments?.getString("doc_set_type") ?: "TYPE_UNKNOWN"
    /**
     * Evaluated while the object is constructed, before newInstance assigns arguments, so on that
     * path it starts as null; it then changes only through the rotate button.
     */
    private var rotation: Int? = imageData()?.rotation
    override val openPayload: Map<String, Any?>
        get() = buildOpenPayload()

    /**
     * Used both as the screen-open payload and with every button click; hasImageIssues is true for
     * any quality result other than OK, and the map is empty when there is no image data.
     */
    private fun buildOpenPayload(): Map<String, Any?> {
        val imageData = imageData() ?: return emptyMap()

        val hasIssues = imageData.qualityCheckResult != PhotoPreviewWithQuality.QualityCheckResult.OK
        return mapOf(
            "isFromGallery" to imageData.isFromGallery,
            "hasImageIssues" to hasIssues
        )
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): SimplePreviewBinding {
        return SimplePreviewBinding.inflate(inflater, container, false)
    }

    fun imageFile(): File? {
        return imageData()?.file
    }

    fun imageData(): PhotoPreviewWithQuality? {
        return arguments?.getParcelable("image_data")
    }

    /**
     * Created lazily on first access, with the image data read from the arguments again and the
     * whole arguments bundle passed along.
     */
    override val viewModel: SimplePreviewViewModel by viewModels {
        SimplePreviewViewModelFactory(
            arguments?.getParcelable("image_data"),
            this,
            arguments,
            serviceLocator
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getViewBinding()?.let {

            it.bottomSheet?.apply {
                // Falls back to the dimension resource when the theme defines no corner-radius
                // metric.
                val radius =
                    ThemeHelper.getMetric(SNSMetricElement.BOTTOM_SHEET_CORNER_RADIUS) ?: requireContext().resources.getDimensionPixelSize(R.dimen.sns_bottom_sheet_corner_radius).toFloat()
                // The color comes from the current theme for this view's theme mode; the resource
                // color is used when there is no theme or no color.
                val backgroundColor = ThemeHelper.getTheme()?.let { ThemeHelper.getColor(it, SNSColorElement.BOTTOM_SHEET_BACKGROUND, getThemeMode(this)) } ?: requireContext().getColor(R.color.sns_bottomSheetBackground)
                // Only the top corners of the bottom sheet are rounded
                val shapeModel = ShapeAppearanceModel.builder()
                    .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                    .setTopRightCorner(CornerFamily.ROUNDED, radius)
                    .build()
                val backgroundDrawable = MaterialShapeDrawable(shapeModel)
                backgroundDrawable.fillColor = ColorStateList.valueOf(backgroundColor)
                background = backgroundDrawable
            }
        }

        getViewBinding()?.toolbar?.apply {
            setOptionButtonDrawable(getIconDrawable(context, SNSIconHandler.SNSCommonIcons.ROTATE_CCW.imageName))
            // Each press turns the photo counterclockwise and stores the view's resulting
            // rotation, so Confirm reports it and a later QualityIssue state applies it again.
            setOnOptionButtonClickListener {
                getViewBinding()?.photo?.rotateCCW()
                this@SimplePreviewFragment.rotation = getViewBinding()?.photo?.imageRotation
            }
            // Shown only when isFromGallery is exactly false; with no image data the comparison is
            // null, so the button stays hidden.
            setOptionButtonVisible(imageData()?.isFromGallery == false)

            setIconTintList(ColorStateList.valueOf(Color.WHITE))
            setOptionButtonTintList(ColorStateList.valueOf(Color.WHITE))
        }

        // The result if the user leaves without pressing a button: because resultBundle checks
        // retake first, (true, true) produces a Retake payload under RESULT_CANCELED, not a
        // Cancel.
        setResult(Activity.RESULT_CANCELED, resultBundle(true, true))
    }

    /**
     * Retake takes priority over cancelled, so Cancel is produced only for (false, true). For
     * Confirm, suppose the original rotation is 90: if the stored rotation is 90, Confirm gets
     * null; if it is 180, Confirm gets 180.
     */
    fun resultBundle(retake: Boolean, cancelled: Boolean): Bundle {
        val file = imageFile()
        val bundleData = if (retake) {
            // isFromGallery is reported as false when there is no image data.
            DocumentPreviewResult.Retake(file, imageData()?.isFromGallery ?: false)
        } else if (cancelled) {
            DocumentPreviewResult.Cancel(file)
        } else {
            // A rotation equal to the original one is reported as no rotation
            var rotation = this.rotation
            val origRotation = imageData()?.rotation
            if (rotation != null && rotation == origRotation) {
                rotation = null
            }

            DocumentPreviewResult.Confirm(file, rotation)
        }

        // The caller reads the payload under the "result_data" key.
        return bundleOf("result_data" to bundleData)
    }

    override fun handleState(state: SimplePreviewViewModel.ViewState, savedInstanceState: Bundle?) {

        // A state that arrives before the view exists, or after it is gone, is dropped.
        val binding = getViewBinding() ?: return

        if (state is SimplePreviewViewModel.ViewState.QualityIssue) {
            // Only this state applies the stored rotation; the Preview branch sets the bitmap
            // without it.
            rotation?.let {
                binding.photo.setImageBitmapWithRotation(state.bitmap, it)
            } ?: binding.photo.setImageBitmap(state.bitmap)
            binding.primaryButton.text = state.retakeButtonText

            // In this state the primary button is the only action, and it is labelled as retake.
            binding.secondaryButton.isVisible = false
            binding.warningIcon.isVisible = true
            binding.warningMessage.isVisible = true

            binding.warningMessage.setHtmlFromString(state.message)
            binding.warningIcon.setImageDrawable(getIconDrawable(requireContext(), SNSIconHandler.SNSCommonIcons.WARNING_OUTLINE.imageName))
            // The tint changes only when both a theme and the critical color are present;
            // otherwise the icon keeps its current tint.
            ThemeHelper.getTheme()?.let {
                ThemeHelper.getColor(it, SNSColorElement.CONTENT_CRITICAL, getThemeMode(binding.warningIcon))
            }?.let {
                binding.warningIcon.imageTintList = ColorStateList.valueOf(it)
            }

            // Both retake buttons send (true, false), so the caller gets a Retake payload and the
            // default cancelled result is replaced.
            binding.primaryButton.onClick {
                analyticsDelegate.trackClick(Control.RetakeButton, buildOpenPayload())
                finishWithResult(data = resultBundle(true, false))
            }

        } else if (state is SimplePreviewViewModel.ViewState.Preview) {
            binding.photo.setImageBitmap(state.bitmap)
            binding.primaryButton.text = state.confirmButtonText
            binding.secondaryButton.text = state.retakeButtonText

            binding.secondaryButton.isVisible = true
            binding.warningIcon.isVisible = false
            binding.warningMessage.isVisible = false

            binding.secondaryButton.onClick {
                analyticsDelegate.trackClick(Control.RetakeButton, buildOpenPayload())
                finishWithResult(data = resultBundle(true, false))
            }

            binding.primaryButton.onClick {
                analyticsDelegate.trackClick(Control.ConfirmButton, buildOpenPayload())
                // (false, false) is the only call that gives Confirm, which carries the rotation
                // checked against the original.
                finishWithResult(data = resultBundle(false, false))
            }
        }
    }

    companion object {

        /**
         * The keys here must match those read by imageData, idDocSetType and the view model
         * factory; a null doc set type makes idDocSetType report TYPE_UNKNOWN.
         */
        fun newInstance(imageData: PhotoPreviewWithQuality?, idDocSetType: String?): SimplePreviewFragment {
            return SimplePreviewFragment().apply {
                arguments = bundleOf(
                    "image_data" to imageData,
                    "doc_set_type" to idDocSetType
                )
            }
        }
    }
}
