/*
 * Puts the intro's instruction picture into the bound image view and sets its description to the
 * document type. The config is read fresh on each call, so the latest values apply. It runs when
 * state observation starts and again after each action, and reset clears the picture.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import android.widget.ImageView
import com.ixrevan.sns.R
import com.ixrevan.sns.internal.core.common.setRawImage
import com.ixrevan.sns.internal.core.presentation.common.BaseLayoutHandler

/**
 * Shows the instruction picture (a raw resource) of the intro, and shows it again after an
 * action.
 */
internal class MrtdInstructionsHandler(
    parent: BaseLayoutHandler,
    private val configProvider: () -> Config,
) : BaseLayoutHandler(parent) {

    data class Config(val instructionRes: Int, val idDocType: String)

    override val tag: String = "MrtdInstructionsHandler"

    private val image: ImageView? by bindView(R.id.sns_instructions_image)

    override fun observeState() = showInstruction()

    fun onActionPerformed() = showInstruction()

    override fun reset() {
        image?.setImageDrawable(null)
    }

    private fun showInstruction() {
        // The view may be absent from the layout; then nothing is shown and the config is not
        // read.
        val image = image ?: return
        val config = configProvider()
        image.setRawImage(config.instructionRes)
        image.contentDescription = config.idDocType
    }
}
