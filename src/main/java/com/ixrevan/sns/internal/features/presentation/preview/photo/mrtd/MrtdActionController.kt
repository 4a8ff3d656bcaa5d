/*
 * A child layout handler that reacts to changes in the chip-reading layout's state. While the
 * reading hint or progress shows, it puts the configured instruction picture into the action
 * image. On a change to Intro it calls back instead. Repeated updates with an unchanged state do
 * nothing.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import android.widget.ImageView
import com.ixrevan.sns.R
import com.ixrevan.sns.internal.core.common.setRawImage
import com.ixrevan.sns.internal.core.presentation.common.BaseLayoutHandler

/**
 * Shows the instruction picture (a raw resource) where the user is to hold the phone while
 * reading, and reports going back to the intro as an action.
 */
internal class MrtdActionController(
    parent: BaseLayoutHandler,
    private val onActionPerformed: () -> Unit,
    private val configProvider: () -> Config,
) : BaseLayoutHandler(parent) {

    data class Config(val instructionRes: Int)

    override val tag: String = "MrtdActionController"

    /**
     * Null whenever the fragment has no view, and then the picture is simply not set.
     */
    private val image: ImageView? by bindView(R.id.sns_action_image)

    fun update(state: MrtdLayoutController.State, isStateChanged: Boolean) {
        if (!isStateChanged) return
        when (state) {
            is MrtdLayoutController.State.ReadingHint, is MrtdLayoutController.State.ReadingProgress ->
                image?.setRawImage(configProvider().instructionRes)
            is MrtdLayoutController.State.Intro -> onActionPerformed()
            else -> Unit
        }
    }

    override fun reset() = Unit
}
