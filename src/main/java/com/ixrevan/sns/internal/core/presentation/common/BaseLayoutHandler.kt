/*
 * Layout handlers that each drive one part of a document fragment's screen, plus the small types
 * they report with. A handler registers itself with its fragment from its constructor, so building
 * one, or a child from a parent, is all it takes to be tracked. The fragment then calls
 * observeState once the view exists and reset when the view is destroyed. bindView looks views up
 * again on every read, and observe ties a state flow to the view's lifecycle.
 */
package com.ixrevan.sns.internal.core.presentation.common

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import com.ixrevan.sns.core.presentation.base.BaseDocumentFragment
import com.ixrevan.sns.internal.core.analytics.AnalyticsDelegate
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.observe
import com.ixrevan.sns.internal.features.data.model.common.MrtdDocument
import kotlin.properties.ReadOnlyProperty

/**
 * What the host app hands in to take over a step; its activity may implement it.
 */
internal interface AppListener {
    fun onRetry(document: MrtdDocument)
}

/**
 * What a handler reports with: the screen, its doc set type and the host's app listener.
 */
internal class SdkParams(val screen: Screen, val idDocSetType: String?, val appListener: AppListener?)

/**
 * Drives a part of a screen's layout. It registers itself with the fragment when built (a child
 * with its parent's fragment), and touches no view until the fragment calls [observeState] once
 * the view exists; [reset] runs when the view is destroyed.
 */
internal abstract class BaseLayoutHandler(private val fragment: BaseDocumentFragment) {

    constructor(parent: BaseLayoutHandler) : this(parent.fragment)

    init {
        // Runs before any subclass property is initialised, so the fragment receives a handler
        // that is only partly built.
        fragment.addLayoutHandler(this)
    }

    abstract val tag: String

    open fun observeState() {}

    abstract fun reset()

    protected val analytics: AnalyticsDelegate
        get() = fragment.analyticsDelegate

    /**
     * Built anew on each read from the fragment's current values; appListener is null when the
     * activity does not implement AppListener.
     */
    protected val sdkParams: SdkParams
        get() = SdkParams(fragment.screen, fragment.idDocSetType, fragment.activity as? AppListener)

    fun getHostContext(): Context = fragment.requireContext()

    /**
     * A view of the fragment's current view, looked up on each read; null without a view.
     */
    protected fun <T : View> bindView(@IdRes id: Int): ReadOnlyProperty<BaseLayoutHandler, T?> =
        ReadOnlyProperty { _, _ -> fragment.view?.findViewById(id) }

    /**
     * Renders the source's states while the fragment's view lives.
     */
    protected fun <S> observe(source: StateSource<S>, onState: (S) -> Unit) {
        // viewLifecycleOwner throws while the fragment has no view, so call this from observeState
        // or later.
        source.states.observe(fragment.viewLifecycleOwner, onState)
    }
}
