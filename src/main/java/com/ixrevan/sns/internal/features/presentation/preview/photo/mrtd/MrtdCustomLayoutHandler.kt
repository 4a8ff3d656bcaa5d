/*
 * Shows an app-supplied instructions view for the current scene, filling a container, and hides
 * the container when no view is supplied. showScene clears the container and asks the registered
 * instructions view handler for a fullscreen view for the "IDENTITY" step, using the scene name
 * and the doc type and country read from configProvider at call time. It records whether a view
 * was added. Through isViewAdded, the parent decides whether to show its own default layout, so
 * showScene must run before that check.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.listener.SNSInstructionsViewHandler
import com.ixrevan.sns.internal.core.common.InstructionsStore
import com.ixrevan.sns.internal.core.presentation.common.BaseLayoutHandler
import com.ixrevan.sns.internal.core.presentation.intro.IntroScene

internal class MrtdCustomLayoutHandler(
    parent: BaseLayoutHandler,
    private val configProvider: () -> Config,
) : BaseLayoutHandler(parent) {

    data class Config(
        val idDocType: String,
        val country: String,
    )

    override val tag: String = "MrtdCustomLayoutHandler"

    /**
     * True only while the last showScene received a non-null view; reset and a null view both
     * clear it.
     */
    private var viewAdded: Boolean = false

    private val customViewContainer: FrameLayout? by bindView(R.id.sns_custom_view_container)

    fun showScene(scene: IntroScene) {
        // Clearing first keeps at most one scene view in the container, even when the same scene
        // is shown twice.
        customViewContainer?.removeAllViews()

        val view = scene.createSceneView()
        if (view != null) {
            customViewContainer?.addView(
                view,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }

        // Taken from the view, not the container, so it is true even if the container was not
        // bound.
        viewAdded = view != null
        customViewContainer?.isVisible = viewAdded
    }

    /**
     * Yields null when no instructions view handler is registered or the handler returns no view
     * for this step and scene.
     */
    private fun IntroScene.createSceneView(): View? {
        return InstructionsStore.instructionsViewHandler?.onVerificationStep(
            getHostContext(),
            "IDENTITY",
            getConfig().idDocType,
            sceneName,
            SNSInstructionsViewHandler.Position.FULLSCREEN.value,
            getConfig().country
        )
    }

    override fun reset() {
        // Clears the flag and the container together, so the scene's view can be added again.
        viewAdded = false
        customViewContainer?.removeAllViews()
        customViewContainer?.isVisible = false
    }

    private fun getConfig(): Config = configProvider()

    fun isViewAdded(): Boolean = viewAdded
}
