/*
 * Each call builds one event in the order name, given payload, defaults, so screenType always ends
 * as the doc set type even when the payload has that key.
 */
package com.ixrevan.sns.internal.core.analytics

import com.ixrevan.sns.core.presentation.base.BaseDocumentFragment

/**
 * Sends a screen's analytics events; the screen type is the doc set type.
 */
internal class AnalyticsDelegate(private val fragment: BaseDocumentFragment) {

    fun screenOpened(payload: Map<String, Any?>) {
        event(fragment.screen, fragment.idDocSetType).screenOpened().withPayload(payload).withDefaults().build().track()
    }

    /**
     * Lets a caller report a control for a screen other than the fragment's own.
     */
    fun logControl(screen: Screen, idDocSetType: String?, control: Control, payload: Map<String, Any?> = emptyMap()) {
        event(screen, idDocSetType).control(control).withPayload(payload).withDefaults().build().track()
    }

    fun trackClick(control: Control, payload: Map<String, Any?>) {
        logControl(fragment.screen, fragment.idDocSetType, control, payload)
    }

    /**
     * A null doc set type becomes TYPE_UNKNOWN.
     */
    private fun event(screen: Screen, idDocSetType: String?) = Analytics.get().create(screen, idDocSetType ?: "TYPE_UNKNOWN")
}
