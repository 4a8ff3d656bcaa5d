/*
 * A base fragment for document screens that turns user input from the document fields, the photo
 * source picker and the gallery launcher into view model actions, and turns view model events into
 * navigation. Results from other screens come back through fragment result listeners on the
 * activity's fragment manager: three fixed keys plus a per-class instructions key. Each listener
 * passes its bundle to a static companion handler, which unpacks it and forwards an action. The
 * gallery launcher is built in onCreate, observes the fragment lifecycle and keeps its last
 * request id across recreation through saved state. Warning states from the view model open a
 * WarningSheet, which sends the state's action back when it is hidden.
 */
package com.ixrevan.sns.internal.features.presentation.common

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.base.BaseBindingFragment
import com.ixrevan.sns.core.presentation.base.BaseDocumentViewModel
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.presentation.base.BaseViewModel
import com.ixrevan.sns.core.widget.SNSCommonBottomSheetView
import com.ixrevan.sns.internal.core.analytics.Control
import com.ixrevan.sns.internal.core.common.observe
import com.ixrevan.sns.internal.core.common.splitMimeTypes
import com.ixrevan.sns.internal.core.presentation.android.DocumentPickerLauncher
import com.ixrevan.sns.internal.core.presentation.common.PhotoSourcePicker
import com.ixrevan.sns.internal.features.domain.documents.DocumentItem
import com.ixrevan.sns.internal.features.domain.documents.DocumentPickerEvent
import com.ixrevan.sns.internal.features.domain.documents.DocumentResultData
import com.ixrevan.sns.internal.features.domain.documents.InstructionsEvent
import com.ixrevan.sns.internal.features.presentation.camera.photo.document.PhotoDocumentPickerFragment
import com.ixrevan.sns.internal.features.presentation.preview.simplepreview.SimpleDocumentViewerFragment
import com.ixrevan.sns.internal.features.presentation.utils.DocumentFieldsController
import com.ixrevan.sns.internal.log.Logger
import com.ixrevan.sns.internal.log.logTag

import java.io.File

internal abstract class BaseDocumentFragment<V : L1.a_2, S : BaseDocumentViewModel.State.Content, VM : DocumentCountryViewModel> : BaseBindingFragment<V, S, VM>() {

    companion object {

        @JvmStatic
        private fun <V : L1.a_2, S : BaseDocumentViewModel.State.Content, VM : DocumentCountryViewModel> onRotationResult(
            fragment: BaseDocumentFragment<V, S, VM>,
            requestKey: String,
            bundle: Bundle
        ) {
            // A missing rotation falls back to 0, but a missing file drops the whole result
            // without notifying the view model.
            val rotation = bundle.getInt("rotation", 0)
            val file = bundle.getSerializable("file") as File? ?: return
            fragment.viewModel.onAction(DocumentCountryViewModel.ListItem(file, rotation))
        }

        @JvmStatic
        private fun <V : L1.a_2, S : BaseDocumentViewModel.State.Content, VM : DocumentCountryViewModel> onPayloadResult(
            fragment: BaseDocumentFragment<V, S, VM>,
            requestKey: String,
            bundle: Bundle
        ) {
            // The payload may be null and is forwarded as is, together with the success flag read
            // from the same bundle.
            val payload = bundle.getParcelable<Parcelable>("payload")
            fragment.viewModel.onAction(DocumentCountryViewModel.ChooserState(BaseFragment.isSuccess(bundle), payload))
        }

        @JvmStatic
        private fun <V : L1.a_2, S : BaseDocumentViewModel.State.Content, VM : DocumentCountryViewModel> onGalleryResult(
            fragment: BaseDocumentFragment<V, S, VM>,
            uri: Uri?
        ) {
            fragment.handleGalleryResult(uri)
        }

        @JvmStatic
        private fun <V : L1.a_2, S : BaseDocumentViewModel.State.Content, VM : DocumentCountryViewModel> onResultData(
            fragment: BaseDocumentFragment<V, S, VM>,
            requestKey: String,
            bundle: Bundle
        ) {
            // Without result data no action is sent at all.
            val resultData = bundle.getParcelable<DocumentResultData>("result_data") ?: return
            fragment.viewModel.onAction(DocumentCountryViewModel.EkycOptionIdentifier(resultData))
        }

        @JvmStatic
        private fun <V : L1.a_2, S : BaseDocumentViewModel.State.Content, VM : DocumentCountryViewModel> onDocumentResult(
            fragment: BaseDocumentFragment<V, S, VM>,
            requestKey: String,
            bundle: Bundle
        ) {
            // Both parcelables may be absent and are passed as nulls alongside the result code, so
            // the view model decides what an empty result means.
            fragment.viewModel.onAction(
                DocumentCountryViewModel.DocumentOptionIdentifier(
                    bundle.getParcelable("DOCUMENT_RESULT"),
                    bundle.getParcelable("DOCUMENT_RESULTS"),
                    BaseFragment.resultCode(bundle),
                )
            )
        }

    }

    /**
     * Assigned in onCreate; while it is null, checkPickerTimeout does nothing, so a gallery
     * request made earlier is silently ignored.
     */
    private var warningSheetHolder: DocumentPickerLauncher? = null

    /**
     * The callbacks cover an empty field being selected, a delete at an index and a click on a
     * filled field; each records an analytics control with its detail before calling the
     * overridable handler.
     */
    private val chooser = DocumentFieldsController(
        {
            analyticsDelegate.trackControl(Control.DocumentField, mapOf("hasDocument" to false))
            onSelectOption(it)
        },
        {
            analyticsDelegate.trackControl(Control.DeleteButton, mapOf("index" to it))
            onDeleteDocument(it)
        },
        {
            analyticsDelegate.trackControl(Control.DocumentField, mapOf("hasDocument" to true))
            onDocumentClick(it)
        }
    )

    /**
     * App picker wrapper
     */
    private val appPicker = PhotoSourcePicker(
        this,
        ::openCamera,
        ::openGallery
    )

    /**
     * The current time in milliseconds serves as the request id, so consecutive launches get
     * different ids; the gallery choice and the Footer event both come through here.
     */
    private fun checkPickerTimeout() {
        warningSheetHolder?.also {
            // The view model is notified when the picker could not be launched.
            if (!it.launch(System.currentTimeMillis().toString())) {
                viewModel.onPickerLaunchFailed()
            }
        }
    }

    private fun openCamera() {
        viewModel.onAction(DocumentCountryViewModel.OpenCamera)
    }

    private fun openGallery() {
        checkPickerTimeout()
    }

    /**
     * Does nothing here; subclasses override it to react to the delete callback from the chooser.
     */
    open fun onDeleteDocument(index: Int) {

    }

    fun getChooser(): DocumentFieldsController {
        return chooser
    }

    /**
     * The key joins idDocSetType with the runtime class's simple name, so idDocSetType "X" in a
     * subclass named Foo gives "instructions_request_key_X_Foo". The same key is passed to
     * showInstructions in handleEvent and registered in onViewCreated, so both must keep building
     * it the same way.
     */
    fun requestKey(): String {
        val requestKey = "instructions_request_key_${idDocSetType}_${this::class.simpleName}"
        return requestKey
    }

    override fun handleEvent(event: BaseViewModel.Event) {
        when (event) {
            is DocumentCountryViewModel.CountryPickerDialog -> handleCountryPicker(event)
            is InstructionsEvent -> {
                appListener?.showInstructions(
                    requestKey(),
                    event.introParams,
                    event.payload
                )
            }
            is DocumentPickerEvent.OpenPhotoPicker -> navigateTo(
                PhotoDocumentPickerFragment.newInstance(
                    event.params.mode,
                    event.params.document.type,
                    event.params.side,
                    event.params.country,
                    event.params.identityType,
                    event.params.galleryAllowed,
                    event.params.autoCapture,
                    event.params.seamless,
                    event.params.options
                ).forResult("request_photo_picker"),
                "SNSPhotoDocumentPickerFragment2"
            )
            is DocumentCountryViewModel.IssuerCountry -> navigateTo(
                SimpleDocumentViewerFragment.newInstance(
                    event.document,
                    idDocSetType
                ).forResult("request_photo_viewer"),
                "SNSSimpleDocumentViewerFragment"
            )
            is DocumentCountryViewModel.Footer -> checkPickerTimeout()
            else -> super.handleEvent(event)
        }
    }

    /**
     * This string is also split into MIME types for the gallery launcher in onCreate and is sent
     * with the CountryPicker action, so an override changes both.
     */
    open fun pickerTitle(): String = getString(R.string.sns_gallery_type)

    fun dismissPicker() {
        viewModel.onAction(DocumentCountryViewModel.Divider)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val log = logTag(this)
        // The launcher registers with the activity's result registry, and its callback ignores the
        // first argument and passes only the Uri on.
        val warningSheetHolder = DocumentPickerLauncher(
            requireActivity().activityResultRegistry,
            log,
            splitMimeTypes(pickerTitle()),
            { _: String?, url: Uri? ->
                onGalleryResult(this, url)
            },
            documentType = "TYPE_UNKNOWN",
        )
        // The id saved in onSaveInstanceState is restored onto the new launcher, so it keeps the
        // id of the launch made before recreation.
        savedInstanceState?.getString("last_picker_request_id")?.also {
            warningSheetHolder.lastRequestId = it
        }
        lifecycle.addObserver(warningSheetHolder)

        this.warningSheetHolder = warningSheetHolder
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        warningSheetHolder?.lastRequestId?.also {
            outState.putString("last_picker_request_id", it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sfm = requireActivity().supportFragmentManager
        // Each listener is tied to this fragment's lifecycle, and registering again under the same
        // key replaces the previous listener for that key.
        sfm.setFragmentResultListener("request_photo_picker", this) { requestKey, bundle ->
            onDocumentResult(this, requestKey, bundle)
        }
        sfm.setFragmentResultListener("request_photo_viewer", this) { requestKey, bundle ->
            onResultData(this, requestKey, bundle)
        }
        sfm.setFragmentResultListener("request_image_rotation", this) { requestKey, bundle ->
            onRotationResult(this, requestKey, bundle)
        }
        sfm.setFragmentResultListener(requestKey(), this) { requestKey, bundle ->
            onPayloadResult(this, requestKey, bundle)
        }
        // Only the Warning state has an effect, and nothing is shown when the subclass returns no
        // sheet view.
        viewModel.warningState().observe(viewLifecycleOwner) { state ->
            if (state is DocumentCountryViewModel.WarningState.Warning) {
                warningSheetView()?.also {
                    val warningSheet = WarningSheet(it) {
                        viewModel.onAction(state.action)
                    }
                    warningSheet.show(
                        title = state.title,
                        description = state.description
                    )
                }
            }
        }
    }

    /**
     * A null Uri does nothing. Exceptions, such as requireContext failing when the fragment is
     * detached, are logged instead of propagated.
     */
    fun handleGalleryResult(uri: Uri?) {
        uri?.also {
            try {
                viewModel.onAction(
                    DocumentCountryViewModel.CountryPicker(
                        requireContext().applicationContext,
                        pickerTitle(),
                        uri
                    )
                )
            } catch (e: Exception) {
                Logger.e(logTag(this), e.message.orEmpty(), e)
            }
        }
    }

    /**
     * Does nothing if the item has no file or no appListener is attached; the rotated result
     * returns under "request_image_rotation" to onRotationResult.
     */
    open fun onDocumentClick(doc: DocumentItem) {
        doc.file?.also { file ->
            appListener?.also {
                it.showImageRotation(
                    file,
                    doc.rotation,
                    idDocSetType,
                    "request_image_rotation"
                )
            }
        }
    }

    open fun onSelectOption(viewId: Int) {
        viewModel.onAction(DocumentCountryViewModel.DocumentOption(viewId))
    }

    /**
     * Subclasses supply the bottom sheet host; returning null turns warnings off.
     */
    abstract fun warningSheetView(): SNSCommonBottomSheetView?

    fun handleCountryPicker(event: DocumentCountryViewModel.CountryPickerDialog) {
        // The picker is anchored to the view whose id comes with the event, and it is skipped if
        // the fragment has no view or the id is not found.
        view?.findViewById<View>(event.viewId)?.also {
            appPicker.show(it)
        }
    }
}
