/*
 * Lets many unrelated small actions share one Runnable class: each instance holds a target object
 * and an integer selector, and run() casts the target to the type its case expects and then
 * performs that action. Selectors 0 through 28 each pick one case, and any other value takes the
 * final branch. If the target's type does not match the cast in its case, run() throws
 * ClassCastException. The actions include shutting down executors and threads, cancelling scopes,
 * draining a task queue, retrying video setup, stopping audio input, settling a side sheet and
 * emitting network state.
 */
package dispatch

import actions.DeferredAction

import android.net.ConnectivityManager
import android.os.HandlerThread
import android.view.ViewGroup

import androidx.camera.core.ImageCapture
import androidx.camera.core.Logger
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.impl.Timebase
import androidx.camera.core.impl.utils.futures.Futures

import audio.AudioInput
import audio.AudioState

import blocking.BlockingTask
import blocking.TaskOwner

import channels.ChannelResult

import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior

import components.PostingComponent
import components.SetupRunnable

import connectivity.ConnectivityWatcher

import coroutineutil.CoroutineUtils

import errors.LaunchFailureException

import futures.TrackedFuture

import holders.SourceRef

import legacyselector.LegacySelectorRequest

import logging.ErrorLogger

import network.NetworkStates

import queueing.TaskQueue

import queueitems.QueuedTask

import recording.CompletionHolder
import recording.ResetNotifier
import recording.VideoRecorder
import recording.VideoSetupTask

import refs.TaskRef

import scopes.ScopeHolder
import scopes.ScopedController

import scrolling.ScrollTracker

import selector.SelectorRequest

import sessions.Entry
import sessions.EntryKey
import sessions.SessionTracker

import sheets.SheetSettleTracker

import tasks.FTask

import textfield.ClearTextIconHandler
import textfield.DropdownEndIconHandler

import views.ViewWrapper

import work.PendingTask

import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * Runs one of several small actions on [target], chosen by [type].
 */
class DispatchRunnable(val target: Any?, val type: Int) : Runnable {

    /**
     * Fixes the selector at 17, whose case only casts the task.
     */
    constructor(task: FTask<*>, reversed: Boolean) : this(task, 17)

    override fun run() {
        when (type) {
            0 -> (target as CarouselLayoutManager).n0()
            1 -> CoroutineUtils.cancel((target as ScopeHolder).scope)
            2 -> CoroutineUtils.cancel((target as ScopedController).scope)
            3 -> {
                val services = target as ArrayList<*>
                // Calling shutdownNow on every executor before awaiting any of them lets them all
                // wind down at once. Each await then blocks for at most one second, so three
                // executors that refuse to stop hold run() for about three seconds at most.
                for (service in services) {
                    (service as ExecutorService).shutdownNow()
                }
                for (service in services) {
                    (service as ExecutorService).awaitTermination(1L, TimeUnit.SECONDS)
                }
            }
            4 -> {
                val thread = target as HandlerThread
                // quit stops the looper, and join then waits at most 1000 ms for the thread to
                // finish, so a stuck thread cannot block run() indefinitely.
                thread.quit()
                thread.join(1000L)
            }
            5 -> {
                val service = target as ExecutorService
                // Interrupts running work, then waits at most one second for termination before
                // returning.
                service.shutdownNow()
                service.awaitTermination(1L, TimeUnit.SECONDS)
            }
            6 -> (target as PostingComponent).onPosted()
            7 -> {
                val view = (target as ViewWrapper).view
                val parent = view.parent
                // The view is detached only when its parent is a ViewGroup; a view with no parent
                // is left alone.
                if (parent is ViewGroup) {
                    parent.removeView(view)
                }
            }
            8 -> CoroutineUtils.runBlocking(BlockingTask(target as TaskOwner, null))
            9 -> {
                val future = target as TrackedFuture
                // A cancelled future is skipped because get() would throw CancellationException.
                // Otherwise get() blocks until the future completes, and any failure is logged
                // rather than propagated.
                if (!future.isCancelled) {
                    try {
                        future.get()
                    } catch (e: Exception) {
                        ErrorLogger.log(e)
                    }
                }
            }
            10 -> {
                val tracker = target as SessionTracker
                // Nothing happens without an active session. After flush, the entries named by
                // pendingKeys are processed, or every entry when pendingKeys is null, and keys no
                // longer in the store are skipped. store.lock is held for the whole loop, so other
                // code that locks it cannot change entries mid-iteration.
                if (tracker.activeSession != null) {
                    tracker.flush()
                    val store = tracker.store!!
                    val keys = tracker.pendingKeys
                    synchronized(store.lock) {
                        for (item in keys ?: store.entries.keys) {
                            val key = item as EntryKey
                            if (store.entries.containsKey(key)) {
                                store.process(store.entries[key] as Entry?)
                            }
                        }
                    }
                }
            }
            11 -> {
                val task = (target as TaskRef).task as VideoSetupTask
                // A cancelled setup task is not retried. Otherwise a SetupRunnable with selector 2
                // is queued on the recorder's executor and runs once encoderReadyFuture completes.
                if (!task.cancelled) {
                    Logger.d("Recorder", "Retry setupVideo #" + task.retryCount)
                    val recorder = task.recorder as VideoRecorder
                    recorder.encoderReadyFuture().addListener(
                        SetupRunnable(task, task.surfaceRequest as SurfaceRequest, task.timebase as Timebase, 2),
                        recorder.executor
                    )
                }
            }
            12 -> (target as ResetNotifier).notifyReset()
            13 -> (target as CompletionHolder).completer.set(null)
            14 -> (target as SelectorRequest).callback()
                .onError(LaunchFailureException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            // Runs the head task before removing it and stops as soon as the list is empty or
            // current is non-null, so a task that sets current ends the drain. For example, with
            // three pending tasks where the second sets current, the first two run and are removed
            // and the third stays queued.
            15 -> while (true) {
                val queue = target as TaskQueue
                val pending = queue.pending
                if (pending.isEmpty() || queue.current != null) {
                    return
                }
                (pending[0] as QueuedTask).runnable.run()
                pending.removeAt(0)
            }
            16 -> {
                val source = target as AudioInput
                val ordinal = source.state.ordinal
                // Only ordinal 1 is stopped, by moving to CONFIGURED and then stopping the read.
                // Ordinal 2 only logs a warning that the source is released, and any other ordinal
                // does nothing.
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        Logger.w("AudioSource", "AudioSource is released. Calling stop() is a no-op.")
                    }
                } else {
                    source.setState(AudioState.CONFIGURED)
                    source.stopReading()
                }
            }
            // only checks that the target is present
            17 -> target as FTask<*>
            18 -> {
                val source = (target as SourceRef).source as AudioInput
                // The retry flag is set in every state, but restart happens only while the source
                // is STARTED.
                source.retryRequested = true
                if (source.state == AudioState.STARTED) {
                    source.restart()
                }
            }
            19 -> (target as LegacySelectorRequest).callback()
                .onError(LaunchFailureException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            20 -> (target as ChannelResult).notImplemented()
            21 -> {
                val tracker = target as SheetSettleTracker
                // While the drag helper is still settling, settling continues toward targetState;
                // otherwise targetState is applied directly, but only when the check below holds.
                tracker.runnablePosted = false
                val behavior = tracker.behavior as SideSheetBehavior<*>
                val dragHelper = behavior.j
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.continueSettling(tracker.targetState)
                } else if (behavior.i == 2) {
                    behavior.setStateInternal(tracker.targetState)
                }
            }
            22 -> {
                val watcher = target as ConnectivityWatcher
                val sink = watcher.sink
                // With no active network, activeNetwork is null, getNetworkCapabilities returns
                // null, and fromCapabilities receives that null.
                val manager = watcher.provider.manager as ConnectivityManager
                sink.emit(NetworkStates.fromCapabilities(manager.getNetworkCapabilities(manager.activeNetwork)))
            }
            23 -> (target as PendingTask).execute()
            24 -> (target as ClearTextIconHandler).setIconVisible(true)
            25 -> {
                val handler = target as DropdownEndIconHandler
                // The icon's checked state follows the popup's current visibility, and the same
                // value is stored in wasPopupShowing.
                val popupShowing = handler.textView.isPopupShowing
                handler.setIconChecked(popupShowing)
                handler.wasPopupShowing = popupShowing
            }
            26 -> (target as ScrollTracker).scrolling = false
            27 -> (target as ImageCapture.ScreenFlashListener).onCompleted()
            28 -> (target as DeferredAction).perform()
            else -> Futures.g(target as androidx.concurrent.futures.k)
        }
    }
}
