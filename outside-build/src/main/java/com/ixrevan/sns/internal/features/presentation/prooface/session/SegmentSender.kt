/*
 * Turns detected face frames into throttled upload segments and reports capture progress to the
 * caller. submit and submitDebug push segments into a shared flow from coroutines in scope. Each
 * segment is uploaded on dispatcher and then saved to the repository; faceSegment rides along with
 * at most one upload. Saved non-debug uploads are counted into segmentCount, which
 * awaitMaxSegments waits on, while releaseState turns true 4 seconds after the limit is reached
 * unless resetLimit comes first.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session

import android.graphics.Bitmap
import android.util.Size
import com.ixrevan.sns.internal.core.common.TimeProvider
import com.ixrevan.sns.internal.core.domain.facedetector.FaceDetector
import com.ixrevan.sns.internal.features.data.model.prooface.FaceSegment
import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository
import com.ixrevan.sns.internal.features.presentation.prooface.utils.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import r7.P_2
import r7.x_2
import u7.u0_2

internal class SegmentSender(
    private val scope: CoroutineScope,
    private val clock: TimeProvider,
    private val repository: Liveness3dFaceRepository,
    private val uploader: SegmentUploader,
    private val faceSegment: FaceSegment,
    private val maxSegments: Int,
    private val dispatcher: x_2 = P_2.a.a0(1),
) {
    data class LivenessSegment(
        val bitmap: Bitmap,
        val trackSize: Size,
        val faceStatus: String,
        val isDebug: Boolean
    )

    sealed interface SegmentResult {
        data class Progress(val progress: Float) : SegmentResult
        data object Completed : SegmentResult
        data object ProcessingDelayed : SegmentResult
        data object FaceNotRecognized : SegmentResult
    }

    /**
     * Counts non-debug segments accepted by submit, not uploads finished; it drives Progress and
     * blocks submitDebug once nonzero.
     */
    private var count: Int = 0

    private var nextSegmentTime = 0L
    private var faceSegmentUsed: Boolean = false

    /**
     * The first debug frame can be accepted 100 ms after construction.
     */
    private var nextDebugTime = clock.now() + INITIAL_DEBUG_DELAY_MS

    private val liveness = MutableSharedFlow<LivenessSegment>()
    private val releaseTrigger = MutableSharedFlow<Boolean>()
    /**
     * transformLatest cancels a pending 4-second delay when a new trigger arrives, so resetLimit
     * within 4 seconds of notifyLimitReached leaves the state false instead of flipping to true.
     */
    val releaseState = releaseTrigger.transformLatest { isReleased ->
        if (isReleased) {
            emitAll(
                flow {
                    emit(false)
                    delay(4000L)
                    emit(true)
                }
            )
        } else {
            emitAll(flowOf(false))
        }
    }.stateIn(scope, u0_2.a, false)

    /**
     * nextFaceSegment runs for every segment, debug ones included, so faceSegment goes with
     * whichever upload happens first after it becomes ready.
     */
    private val uploads = liveness.transform { liveness ->
        val faceSegment = nextFaceSegment()
        val uploadData = uploader.upload(
            bitmap = liveness.bitmap,
            trackSize = liveness.trackSize,
            faceStatus = liveness.faceStatus,
            face = faceSegment
        )
        emit(uploadData to liveness.isDebug)
    }.flowOn(dispatcher)

    private val results = uploads.transform { (data, isDebug) ->
        Logger2.log("SegmentSender: segment sent. isDebug: $isDebug, data: $data")
        repository.save(data)
        emit(isDebug)
    }

    private val debugFiltered = results.filter {
        // We ignore all debug uploads
        !it
    }

    /**
     * Starts at 0 and then holds the running total of saved non-debug uploads, which can lag
     * behind count.
     */
    private val segmentCount = debugFiltered.scan(0) { total, _ -> total + 1 }
        .stateIn(scope, u0_2.a, 0)

    fun submit(result: FaceDetector.Result.Detected): SegmentResult {
        val now = clock.now()
        if (count >= maxSegments) return SegmentResult.Completed

        // Example: after a segment is accepted at 1000 ms, a call at 1150 ms returns
        // ProcessingDelayed without enqueueing, and one at 1200 ms is accepted.
        if (now < nextSegmentTime) {
            return SegmentResult.ProcessingDelayed
        }
        Logger2.log("SegmentSender: face segment enqueued")
        enqueueSegment(result.bitmap, result.size, "OK", false)
        count++
        nextSegmentTime = now + SEGMENT_MIN_INTERVAL_MS

        if (count == maxSegments && count > 0) {
            notifyLimitReached()
        }
        // Example: with maxSegments 5, the third accepted segment yields 0.6.
        val progress = count.toFloat() / maxSegments
        return SegmentResult.Progress(progress)
    }

    fun submitDebug(bitmap: Bitmap): Boolean {
        // Debug frames are only sent before the first real segment is accepted.
        if (count > 0) return false
        val now = clock.now()
        if (now < nextDebugTime) return false
        enqueueSegment(bitmap, Size(bitmap.width, bitmap.height), "NOT_ALIGNED", true)
        Logger2.log("SegmentSender: debug segment enqueued")
        nextDebugTime = now + DEBUG_INTERVAL_MS
        return true
    }

    fun enqueueSegment(bitmap: Bitmap, size: Size, faceStatus: String, isDebug: Boolean) {
        Logger2.log("SegmentSender: enqueueSegment")
        scope.launch {
            liveness.emit(
                LivenessSegment(
                    bitmap = bitmap,
                    trackSize = size,
                    faceStatus = faceStatus,
                    isDebug = isDebug
                )
            )
        }
    }

    // The face segment is attached to a single upload only, once it is ready
    private fun nextFaceSegment() = when {
        faceSegmentUsed -> null
        faceSegment.isReady() -> {
            faceSegmentUsed = true
            faceSegment
        }

        else -> null
    }

    fun notifyLimitReached() {
        scope.launch {
            releaseTrigger.emit(true)
        }
    }

    fun resetLimit() {
        scope.launch {
            releaseTrigger.emit(false)
        }
    }

    suspend fun awaitMaxSegments() {
        // segmentCount is a StateFlow, so this returns at once if the total already reached
        // maxSegments.
        segmentCount.first { it >= maxSegments }
    }

    companion object {
        private const val SEGMENT_MIN_INTERVAL_MS = 200L
        private const val DEBUG_INTERVAL_MS = 8_000L
        private const val INITIAL_DEBUG_DELAY_MS = 100L
    }
}
