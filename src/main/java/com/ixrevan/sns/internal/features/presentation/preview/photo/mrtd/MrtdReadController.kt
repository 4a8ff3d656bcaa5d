/*
 * Holds the single outcome of the chip read for the screen's handler: complete stores it in a
 * state flow, and states emits it once set, never the initial null.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import com.ixrevan.sns.internal.core.presentation.common.StateSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

/**
 * How the chip reading ended: the chip's data, or skipped.
 */
internal class MrtdReadController : StateSource<MrtdReadController.Result> {

    sealed class Result {
        data class Read(val data: Map<String, String>) : Result()

        object Skipped : Result()
    }

    private val result = MutableStateFlow<Result?>(null)

    override val states: Flow<Result> = result.filterNotNull()

    /**
     * A later call replaces the value; an equal value is not emitted again.
     */
    fun complete(result: Result) {
        this.result.value = result
    }
}
