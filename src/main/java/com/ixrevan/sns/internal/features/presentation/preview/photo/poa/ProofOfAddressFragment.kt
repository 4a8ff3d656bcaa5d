/*
 * Shows a proof of address document in a warning sheet, with the Document passed through the
 * fragment arguments. The document feeds the view model factory and the id doc set type, and
 * closing the sheet finishes the flow.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.poa

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.getParcelableCompat
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.presentation.preview.photo.WarningSheet

internal class ProofOfAddressFragment : WarningSheet<ProofOfAddressViewModel>() {

    /**
     * Unsynchronized lazy read, which is enough for access from one thread. It is null when the
     * argument is missing, and getIdDocSetType then throws.
     */
    private val document by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelableCompat("ARGS_DOCUMENT", Document::class.java, null)
    }

    override val screen: Screen = Screen.ProofOfAddressFormScreen

    override val viewModel: ProofOfAddressViewModel by viewModels {
        ProofOfAddressViewModelFactory(document, this, serviceLocator, arguments)
    }

    override fun getIdDocSetType(): String = document!!.type.value

    /**
     * Closing the sheet calls finish instead of only dismissing it.
     */
    override fun onClose() {
        finish()
    }

    companion object {

        fun newInstance(
            document: Document,
        ): Fragment {
            return ProofOfAddressFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("ARGS_DOCUMENT", document)
                }
            }
        }
    }
}
