/*
 * collectIn launches a collection in any scope; observe runs it in the owner's lifecycleScope,
 * which ends it on destroy.
 */
package com.ixrevan.sns.internal.core.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Cancel the returned Job to stop collecting early.
 */
internal fun <T> Flow<T>.collectIn(scope: CoroutineScope, action: suspend (T) -> Unit): Job =
    scope.launch { collect { action(it) } }

/**
 * Collects the flow for as long as [owner] lives.
 */
internal fun <T> Flow<T>.observe(owner: LifecycleOwner, action: (T) -> Unit) {
    collectIn(owner.lifecycleScope) { action(it) }
}
