/*
 * Drives the screen that reads an MRTD document over NFC, using an MrtdDocument passed in through
 * the fragment arguments. The view model is built by MrtdReadViewModelFactory, and three helpers
 * each take a lambda for one of its controllers: NFC reading, the read flow and the layout. Each
 * helper reaches the view model only when it calls that lambda, so none of them touches it while
 * the fragment is being constructed. The document also gives the analytics reader type, the id doc
 * set type and the instruction animation shown by the layout handler.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.presentation.base.BaseResultFragment
import com.ixrevan.sns.databinding.MrtdBinding
import com.ixrevan.sns.internal.core.common.getParcelableCompat
import com.ixrevan.sns.internal.core.presentation.nfc.NfcReadDelegate
import com.ixrevan.sns.internal.features.data.model.common.BasicMrtdDocument
import com.ixrevan.sns.internal.features.data.model.common.KinegramMrtdDocument
import com.ixrevan.sns.internal.features.data.model.common.MRTDInstructionType
import com.ixrevan.sns.internal.features.data.model.common.MrtdDocument
import com.ixrevan.sns.nfc.R

internal class MrtdReadFragment : BaseResultFragment<MrtdBinding, MrtdReadViewModel.State, MrtdReadViewModel>() {

    /**
     * Read once on first access from the key that newInstance writes; every later use applies !!,
     * so opening the fragment without that argument throws at the first use.
     */
    private val document by lazy {
        arguments?.getParcelableCompat("ARGS_MRTD_DOCUMENT", MrtdDocument::class.java, null)
    }

    override val viewModel: MrtdReadViewModel by viewModels {
        MrtdReadViewModelFactory(this, serviceLocator, arguments)
    }

    /**
     * When the delegate reports an NFC event, the fragment forwards it to the view model as
     * Action.NfcAction.
     */
    private val nfcReadDelegate = NfcReadDelegate(
        this,
        { viewModel.nfcReadController },
        { viewModel.handleAction(MrtdReadViewModel.Action.NfcAction) },
    )

    private val readHandler = MrtdReadHandler(this) { viewModel.readController }

    private val layoutHandler = MrtdLayoutHandler(
        this,
        { viewModel.layoutController },
        {
            // A new Config is built each time the layout handler calls this lambda, so the
            // document and animation are looked up then, not when the field is set.
            MrtdLayoutHandler.Config(
                getInstructionAnimationRes(),
                document!!.primaryLayoutData,
                document!!.secondaryLayoutData,
            )
        },
    )

    override val logTag: String
        get() = "SNSMRTDReadFragment"

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): MrtdBinding = MrtdBinding.inflate(inflater, container, false)

    /**
     * Reported as the id doc set type and taken from the document's idDocument type value.
     */
    override val idDocSetType: String get() = document!!.idDocument.type.value

    override val openPayload: Map<String, String> get() {
        // The when has no else branch, so a new MrtdDocument subtype will not compile here until
        // it is given a reader name. For example, a KinegramMrtdDocument yields the payload
        // reader=kinegram.
        val type = when (document!!) {
            is BasicMrtdDocument -> "basic"
            is KinegramMrtdDocument -> "kinegram"
        }

        return mapOf("reader" to type)
    }

    private fun getInstructionAnimationRes(): Int {
        // ECard uses an animation from com.ixrevan.sns.R, while the others use this module's R. Any
        // instruction type not listed falls back to passport_2.
        return when (document!!.instructionType) {
            MRTDInstructionType.ECard -> com.ixrevan.sns.R.raw.sns_animation_nfc_id_card
            MRTDInstructionType.EPassportFrontCoverOutside -> R.raw.sns_animation_nfc_passport_1
            else -> R.raw.sns_animation_nfc_passport_2
        }
    }

    companion object {

        /**
         * This is the supported way to create the fragment, since it stores the document under the
         * key that the lazy property reads back.
         */
        fun newInstance(
            document: MrtdDocument,
        ): Fragment {
            return MrtdReadFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("ARGS_MRTD_DOCUMENT", document)
                }
            }
        }
    }
}
