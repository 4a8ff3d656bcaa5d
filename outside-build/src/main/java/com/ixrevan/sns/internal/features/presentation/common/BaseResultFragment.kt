/*
 * A base fragment that opens the instructions screen through appListener and receives its result.
 * A request key built from idDocSetType and the runtime class name links sending and listening.
 * listenForResult registers the listener once the view model is prepared. The companion handler
 * unpacks the success flag and the payload and passes them to onResult, which does nothing unless
 * a subclass overrides it.
 */
package com.ixrevan.sns.internal.features.presentation.common

import android.os.Bundle
import android.os.Parcelable

import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.presentation.base.BaseScreenViewModel
import com.ixrevan.sns.core.presentation.base.BaseViewModel
import com.ixrevan.sns.core.presentation.base.BaseViewModelFragment
import com.ixrevan.sns.internal.features.data.model.common.IntroParams

internal abstract class BaseResultFragment<S : BaseViewModel.ViewState, VM : BaseScreenViewModel> : BaseViewModelFragment<S, VM>() {

    companion object {
        @JvmStatic
        private fun <S : BaseViewModel.ViewState, VM : BaseScreenViewModel> onPayloadResult(
            fragment: BaseResultFragment<S, VM>,
            requestKey: String,
            bundle: Bundle
        ) {
            val payload = bundle.getParcelable<Parcelable>("payload")
            fragment.onResult(BaseFragment.isSuccess(bundle), payload)
        }

    }

    private fun requestKey(): String {
        val requestKey = "instructions_request_key_${idDocSetType}_${this::class.simpleName}"
        return requestKey
    }

    open fun onResult(success: Boolean, payload: Parcelable?) {

    }

    /**
     * The listener is registered on the activity's fragment manager with this fragment as
     * lifecycle owner.
     */
    open fun listenForResult() {
        requireActivity().supportFragmentManager.setFragmentResultListener(requestKey(), this) { requestKey, bundle ->
            onPayloadResult(this, requestKey, bundle)
        }
    }

    override fun onViewModelPrepared(savedInstanceState: Bundle?) {
        super.onViewModelPrepared(savedInstanceState)

        listenForResult()
    }

    /**
     * Returns null when no appListener is attached, in which case nothing is shown.
     */
    fun sendResult(introParams: IntroParams, payload: Parcelable?): Unit? {
        return appListener?.let {
            it.showInstructions(
                requestKey(),
                introParams,
                payload,
            )
        }
    }

}
