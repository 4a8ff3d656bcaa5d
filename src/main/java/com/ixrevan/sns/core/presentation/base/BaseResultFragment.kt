/*
 * States from the view model either end the screen, when they are a Finish, or go to handleState
 * and by default render. setResult only stores a bundle; deliverResult posts it to the parent
 * fragment manager and clears it, whether called from finishWithResult or from onDestroy while the
 * fragment is being removed.
 */
package com.ixrevan.sns.core.presentation.base

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.internal.core.common.leaveScreen
import com.ixrevan.sns.internal.core.presentation.common.StateSource
import kotlinx.coroutines.launch

/**
 * A screen with a view binding and a view model whose states it renders. It ends by handing a
 * result to the host through the fragment result API under [RESULT_KEY]: the bundle holds the
 * result code under [RESULT_CODE] next to the screen's own data.
 */
internal abstract class BaseResultFragment<VB : ViewBinding, S, VM> : BaseDocumentFragment()
    where VM : ViewModel, VM : StateSource<S> {

    abstract val viewModel: VM

    open val poweredByText: TextView?
        get() = null

    open val openPayload: Map<String, Any?>
        get() = emptyMap()

    /**
     * Null before onCreateView and after onDestroyView, so getViewBinding gives null outside the
     * view's life.
     */
    private var viewBinding: VB? = null

    private var result: Bundle? = null

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    fun getViewBinding(): VB? = viewBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateBinding(inflater, container).also { viewBinding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        poweredByText?.text = serviceLocator.dynamicRepository.getString("sns_general_poweredBy")
        // Only on first creation: a screen recreated from saved state doesn't report being opened
        // again.
        if (savedInstanceState == null) {
            analyticsDelegate.screenOpened(openPayload)
        }
        // Collection ends with the view; a new view starts a new collection.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.states.collect {
                Log.d(logTag, "state: $it")
                if (it is Finish) finishWithResult(it.resultCode, it.data) else handleState(it, savedInstanceState)
            }
        }
    }

    override fun onDestroyView() {
        viewBinding = null
        super.onDestroyView()
    }

    open fun handleState(state: S, savedInstanceState: Bundle?) = render(state, savedInstanceState)

    open fun render(state: S, savedInstanceState: Bundle?) {}

    /**
     * Keeps the result that the host gets when the screen is left without [finishWithResult].
     */
    fun setResult(resultCode: Int, data: Bundle?) {
        // Copies data into a new bundle and adds the code, which replaces any result_code key in
        // data; e.g. setResult(Activity.RESULT_CANCELED, null) stores a bundle holding only
        // result_code 0.
        result = Bundle(data ?: Bundle()).apply { putInt(RESULT_CODE, resultCode) }
    }

    /**
     * Hands the result to the host now and leaves the screen.
     */
    fun finishWithResult(resultCode: Int = Activity.RESULT_OK, data: Bundle) {
        // data has no default, so a call keeping RESULT_OK (-1) has to name it, as in
        // finishWithResult(data = bundle).
        setResult(resultCode, data)
        deliverResult()
        leaveScreen()
    }

    override fun onDestroy() {
        // A fragment destroyed without being removed, as on recreation, posts nothing; after
        // finishWithResult the field is already null, so nothing posts twice.
        if (isRemoving) {
            deliverResult()
        }
        super.onDestroy()
    }

    private fun deliverResult() {
        result?.let { parentFragmentManager.setFragmentResult(RESULT_KEY, it) }
        result = null
    }

    /**
     * A state that ends the screen with this result instead of being rendered.
     */
    interface Finish {
        val resultCode: Int
        val data: Bundle
    }

    companion object {
        const val RESULT_KEY = "sns_result"
        const val RESULT_CODE = "result_code"
    }
}
