/*
 * Runs the image-gathering phase of a face liveness check, turning camera frames into bitmaps,
 * running face detection on them and feeding recognized faces to a SegmentSender. Frames arrive
 * through analyze, are converted with pooled bitmaps and passed to the FaceDetector, whose
 * callback updates the detection state and forwards the frame. runImageGathering sets the order:
 * listen for repository results, wait for a ready camera, start the detector, wait for full
 * segment progress, publish the last preview bitmap, then complete the session and wait for the
 * Completed message. Results pushed in through emit either set the answer type or signal
 * completion, and the combined state exposes either the live detection view or the final result.
 */
package com.ixrevan.sns.internal.features.presentation.prooface.session

import android.graphics.Bitmap
import android.graphics.RectF
import androidx.camera.core.ImageProxy
import com.ixrevan.sns.internal.core.common.BitmapPool
import com.ixrevan.sns.internal.core.common.collectIn
import com.ixrevan.sns.internal.core.common.toBitmap
import com.ixrevan.sns.internal.core.domain.facedetector.FaceDetector
import com.ixrevan.sns.internal.features.data.model.common.AnswerType
import com.ixrevan.sns.internal.features.data.network.prooface.Liveness3dFaceRepository.LivenessRepositoryResult
import com.ixrevan.sns.internal.features.presentation.prooface.SNSLiveness3dFaceViewModel
import com.ixrevan.sns.internal.features.presentation.prooface.utils.BitmapConverter
import com.ixrevan.sns.internal.features.presentation.prooface.utils.FrameAnalyzer
import com.ixrevan.sns.internal.features.presentation.prooface.utils.Logger2
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.timeout
import kotlinx.coroutines.launch

internal class ImageGatheringSession(
    private val scope: CoroutineScope,
    private val frameAnalyzer: FrameAnalyzer,
    private val faceDetector: FaceDetector,
    private val segmentSender: SegmentSender,
    private val bitmapConverter: BitmapConverter,
    private val errorHandler: ErrorHandler,
    private val livenessFlow: Flow<SNSLiveness3dFaceViewModel.State>,
) : ImageSession {

    companion object {
        /**
         * Limits only the wait for camera readiness in collectLivenessWithTimeout, not the rest of
         * the phase.
         */
        private val timeout = 20.seconds
    }

    sealed interface GatheringState {
        data object FaceRecognized : GatheringState
        data object NoFace : GatheringState
        data object NotInCapturingBox : GatheringState
        data object TooManyFaces : GatheringState
    }

    /**
     * Written from the detector callback on progress results that pass shouldConvert and read once
     * after progress completes, so it stays null if no frame was converted.
     */
    private var previewBitmap: Bitmap? = null

    private val detectionState: MutableStateFlow<GatheringState> = MutableStateFlow(GatheringState.NoFace)
    /**
     * Has no replay or buffer, so a result emitted before the collector in runImageGathering is
     * subscribed is not delivered to the handler.
     */
    private val repositoryResults = MutableSharedFlow<LivenessRepositoryResult>()
    private val bitmapPool = BitmapPool(Bitmap.Config.ARGB_8888)
    /**
     * awaitProgressComplete ends only when this holds exactly 1.0f.
     */
    private val segmentProgress = MutableStateFlow(SegmentSender.SegmentResult.Progress(0.0f))
    private val answerType = MutableStateFlow(AnswerType.Ignored)
    private val resultFlow: MutableStateFlow<ImageGatheringResult?> = MutableStateFlow(null)
    /**
     * Stays null until a Completed message arrives, and keeps Unit afterwards because a StateFlow
     * holds its last value.
     */
    private val completedEvent: MutableStateFlow<Unit?> = MutableStateFlow(null)

    /**
     * Once resultFlow is set, the final result replaces the detection view and its isReady follows
     * readyState. Eager sharing starts the collection as soon as the session is built.
     */
    override val state: StateFlow<Any> = combine(
        detectionState,
        answerType,
        resultFlow,
        segmentSender.readyState
    ) { detection, type, gatheringResult, segmentReady ->
        if (gatheringResult != null) {
            gatheringResult.copy(isReady = segmentReady)
        } else {
            ImageGatheringState(detection, type)
        }
    }.stateIn(scope, SharingStarted.Eagerly, ImageGatheringState(GatheringState.NoFace, AnswerType.Ignored))

    suspend fun runImageGathering() {
        Logger2.d("ImageGathering phase: started")

        // collect core session events
        repositoryResults.collectIn(scope, ::handleLivenessRepositoryMessageInternal)

        // wait for camera is ready
        collectLivenessWithTimeout()

        // open face detector
        faceDetector.start()

        // wait until the segment progress reaches 100%
        awaitProgressComplete()

        // publish the last preview frame as the gathering result
        resultFlow.emit(ImageGatheringResult(previewBitmap, false))

        // complete a session, wait for `completed` event
        segmentSender.completeSession()
        // completeSession is called before waiting, and the wait ends only when the handler sees a
        // Completed result.
        awaitCompletion()

        faceDetector.stop()
        bitmapPool.clear()

        Logger2.d("ImageGathering phase: finished")
    }

    private suspend fun awaitProgressComplete() {
        segmentProgress.first { it.progress == 1.0f }
    }

    private suspend fun awaitCompletion() {
        completedEvent.filterNotNull().first()
    }

    @OptIn(FlowPreview::class)
    private suspend fun collectLivenessWithTimeout() {

        // Only a Ready state with isReady true ends the wait. The first such state is taken, and a
        // wait longer than the timeout fails.
        livenessFlow.filterIsInstance<SNSLiveness3dFaceViewModel.State.Ready>().filter { livenessState ->
            livenessState.isReady
        }.timeout(timeout).catch {
            // A timeout becomes CameraInitTimeoutException with the original as its cause. Any
            // other error is rethrown unchanged.
            if (it is TimeoutCancellationException) {
                val message = "Camera preview init timeout."
                Logger2.e("ImageGathering phase: $message", it)
                throw CameraInitTimeoutException(message, cause = it)
            }

            throw it
        }.first()
    }

    override suspend fun emit(value: LivenessRepositoryResult) {
        repositoryResults.emit(value)
    }

    private fun handleLivenessRepositoryMessageInternal(result: LivenessRepositoryResult) {
        // Runs for every result, including Idle and Empty, before the branch on its type.
        segmentSender.reset()
        when (result) {
            is LivenessRepositoryResult.Success -> {
                // show the received liveness answer type
                result.data?.type?.let { AnswerType.fromValue(it) }?.let {
                    scope.launch {
                        answerType.emit(it)
                    }
                }
            }
            is LivenessRepositoryResult.Completed -> {
                // signal that the session is completed
                scope.launch {
                    // A launch is used because this handler is not a suspend function.
                    completedEvent.emit(Unit)
                }
            }
            is LivenessRepositoryResult.Error,
            is LivenessRepositoryResult.Timeout,
            is LivenessRepositoryResult.Cancelled,
            is LivenessRepositoryResult.Failed,
            LivenessRepositoryResult.Idle -> Unit

            LivenessRepositoryResult.Empty -> Unit
        }
    }

    override fun analyze(imageProxy: ImageProxy, previewFrame: RectF, previewScale: Float): Boolean {
        // The analyzer hands over onFrameProcessed, which is called only after the detector result
        // has been handled, so it learns when the frame is finished.
        frameAnalyzer.analyze(imageProxy) { onFrameProcessed ->
            val bitmap = imageProxy.toBitmap { width, height -> bitmapPool.get(width, height) }
                .getOrElse { throw IllegalStateException("Failed to convert imageProxy to bitmap", it) }
            // The bitmap comes from the pool and is sized to the image. Its ownership passes
            // through the detector result to the segment sender or to recycle.
            faceDetector.detect(bitmap, previewFrame) {
                processFaceDetectorResult(it)
                onFrameProcessed()
            }
        }

        // Returns true for every frame, whatever the detection outcome.
        return true
    }

    private fun processFaceDetectorResult(result: FaceDetector.Result) {
        try {
            // Set synchronously, so the combined state sees the new detection state before the
            // frame is forwarded.
            detectionState.value = when (result) {
                is FaceDetector.Result.NoFace -> GatheringState.NoFace
                is FaceDetector.Result.TooManyFaces -> GatheringState.TooManyFaces
                is FaceDetector.Result.NotInCapturingBox -> GatheringState.NotInCapturingBox
                is FaceDetector.Result.FaceRecognized -> GatheringState.FaceRecognized
            }
            when (result) {
                is FaceDetector.Result.FaceRecognized -> {
                    sendSegmentResult(result)
                }
                else -> {
                    // the frame is recycled unless the segment sender keeps it
                    if (!segmentSender.accept(result.bitmap())) {
                        // A frame the sender does not accept is freed here.
                        result.bitmap().recycle()
                    }
                }
            }
        } catch (t: Throwable) {
            // Any failure in mapping, sending or recycling goes to the error handler instead of
            // escaping the detector callback.
            errorHandler.handle(t)
        }
    }

    private fun sendSegmentResult(result: FaceDetector.Result.FaceRecognized) {
        val segmentResult = segmentSender.process(result)
        Logger2.d("ImageGathering phase: sendSegmentResult: $segmentResult")
        when (segmentResult) {
            is SegmentSender.SegmentResult.Progress -> {
                // Only progress results that pass shouldConvert replace the preview bitmap, so it
                // reflects the last such frame.
                if (shouldConvert(segmentResult)) {
                    previewBitmap = bitmapConverter.convert(result.bitmap())
                }
                // Emitted in a new coroutine because the detector callback cannot suspend.
                scope.launch {
                    segmentProgress.emit(segmentResult)
                }
            }
            // These outcomes leave the progress, the preview and the state unchanged.
            SegmentSender.SegmentResult.Completed,
            SegmentSender.SegmentResult.FaceNotRecognized -> Unit
            SegmentSender.SegmentResult.ProcessingDelayed -> Unit
        }
    }
}
