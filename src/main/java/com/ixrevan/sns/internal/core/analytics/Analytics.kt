/*
 * Events are built by chaining EventBuilder calls from Analytics.get().create, then build and
 * track; Screen and Control name the screens and buttons they report.
 */
package com.ixrevan.sns.internal.core.analytics

import android.util.Log

enum class Screen {
    Other,
    CountriesScreen,
    ProofOfAddressFormScreen,
    DocumentPreviewScreen,
}

enum class Control {
    SkipButton,
    ContinueButton,
    CancelButton,
    RetryButton,
    RetakeButton,
    ConfirmButton,
}

/**
 * Builds analytics events; a tracked event goes to Android's log under [TAG].
 */
internal class Analytics private constructor() {

    fun create(screen: Screen, screenType: String): EventBuilder = EventBuilder(screen, screenType)

    class EventBuilder(private val screen: Screen, private val screenType: String) {
        // Stays "event" unless screenOpened or control is called; the last one called wins.
        private var name = "event"
        private val payload = LinkedHashMap<String, Any?>()

        fun screenOpened(): EventBuilder = apply { name = "screenOpened" }

        // Payload calls made after this can replace the control entry, since putAll overwrites
        // equal keys.
        fun control(control: Control): EventBuilder = apply { name = "controlClicked"; payload["control"] = control }

        fun withPayload(values: Map<String, Any?>): EventBuilder = apply { payload.putAll(values) }

        fun withDefaults(): EventBuilder = apply { payload["screenType"] = screenType }

        // toMap copies, so the built Event keeps its payload even if the builder goes on changing.
        fun build(): Event = Event(screen, name, payload.toMap())
    }

    class Event(val screen: Screen, val name: String, val payload: Map<String, Any?>) {
        fun track() {
            Log.i(TAG, "$name screen=$screen payload=$payload")
        }
    }

    companion object {
        const val TAG = "SNSAnalytics"

        private val instance = Analytics()

        fun get(): Analytics = instance
    }
}
