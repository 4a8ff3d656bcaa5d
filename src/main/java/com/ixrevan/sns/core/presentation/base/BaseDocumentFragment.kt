/*
 * Base for verification screens: subclasses give idDocSetType and may override screen, both read
 * by AnalyticsDelegate, and they register layout handlers tied to the view.
 */
package com.ixrevan.sns.core.presentation.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.ixrevan.sns.internal.core.ServiceLocator
import com.ixrevan.sns.internal.core.analytics.AnalyticsDelegate
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.presentation.common.BaseLayoutHandler

/**
 * The fragment side of a verification screen: what it reports to analytics and the services it
 * takes its data from.
 */
internal abstract class BaseDocumentFragment : Fragment() {

    open val screen: Screen
        get() = Screen.Other

    abstract val idDocSetType: String?

    open val logTag: String
        get() = javaClass.simpleName

    /**
     * Built on first read, which needs an attached fragment; each fragment gets its own locator,
     * holding only the application context.
     */
    val serviceLocator: ServiceLocator by lazy { ServiceLocator(requireContext().applicationContext) }

    val analyticsDelegate: AnalyticsDelegate by lazy { AnalyticsDelegate(this) }

    /**
     * Never cleared: each handler added gets observeState on every later view and reset as that
     * view goes.
     */
    private val layoutHandlers = mutableListOf<BaseLayoutHandler>()

    fun addLayoutHandler(handler: BaseLayoutHandler) {
        layoutHandlers += handler
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutHandlers.forEach { it.observeState() }
    }

    override fun onDestroyView() {
        layoutHandlers.forEach { it.reset() }
        super.onDestroyView()
    }
}
