/*
 * Observes the read controller and finishes the fragment once an outcome arrives. A read sends a
 * bundle whose nested bundle copies the chip data, and a skip finishes cancelled with an empty
 * bundle.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import android.app.Activity
import android.os.Bundle
import androidx.core.os.bundleOf
import com.ixrevan.sns.core.presentation.base.BaseResultFragment
import com.ixrevan.sns.internal.core.presentation.common.BaseLayoutHandler

/**
 * Ends the screen when the reading ends: with the chip's data under "result_data", or cancelled
 * when skipped.
 */
internal class MrtdReadHandler(
    private val fragment: BaseResultFragment<*, *, *>,
    private val controllerProvider: () -> MrtdReadController,
) : BaseLayoutHandler(fragment) {

    override val tag: String = "MrtdReadHandler"

    override fun observeState() {
        observe(controllerProvider()) { result ->
            when (result) {
                is MrtdReadController.Result.Read -> fragment.finishWithResult(
                    data = bundleOf("result_data" to Bundle().apply { result.data.forEach { (key, value) -> putString(key, value) } })
                )
                MrtdReadController.Result.Skipped -> fragment.finishWithResult(Activity.RESULT_CANCELED, Bundle())
            }
        }
    }

    /**
     * There is nothing on screen to clear.
     */
    override fun reset() = Unit
}
