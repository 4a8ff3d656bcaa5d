/*
 * Lets a view model expose one flow of states for the UI to collect and render.
 */
package com.ixrevan.sns.internal.core.presentation.common

import kotlinx.coroutines.flow.Flow

/**
 * Something whose states a screen or a layout handler renders.
 */
internal interface StateSource<S> {
    val states: Flow<S>
}
