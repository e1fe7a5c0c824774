/*
 * Routes many unrelated callbacks through one class: the integer kind picks the behaviour, and
 * target is cast to whatever type that behaviour needs, so a kind paired with the wrong target
 * type fails with ClassCastException. Image-available events take the newest image from a reader
 * and pass it to an image processor. If no image can be had, the failure goes to the capture that
 * is still pending. Future-completion callbacks complete, store or hand off the completer they
 * receive, and return a label string. Channel messages either resolve a key event or report a
 * failed strong-reference removal. Incoming method calls decode an argument list, build one
 * object, register it in an instance manager under the identifier they were sent, and reply
 * exactly once.
 */
package camerax.handlers

import messenger.MessageReply
import keyevent.KeyEventReceiver
import async.EventListener
import exposure.ExposureCallback
import channel.MessageListener
import channel.MethodCallHandler
import proxyapi.CameraControlApi
import proxyapi.CameraSessionHost
import proxyapi.CaptureCallbackHandler
import proxyapi.CaptureRequestApi
import proxyapi.FlutterError
import proxyapi.ListenerBinder
import proxyapi.ListenerRef
import proxyapi.ProxyCallbackFactory
import proxyapi.ProxyRegistrar
import proxyapi.SizeApi
import proxyapi.SizeWrapper
import surface.SettableFutureHolder
import surface.SurfaceOutput
import fetch.FetchTask
import metering.ExposureRequest
import metering.FocusMeteringPoint
import metering.MeteringModes
import util.ErrorReporter
import util.ErrorWrapper
import util.FutureUtils
import util.ThreadPools
import audio.AudioSource
import result.MappedResult
import support.DelayedRunnable
import support.ZoomSettings
import android.content.Context
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.Display
import android.view.WindowManager
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.S_2
import concurrent.Completer
import concurrent.FutureListener
import mapping.ValueMapper
import org.json.JSONException
import org.json.JSONObject
import function.ValueCallback
import capture.AePreCaptureRequest
import capture.CameraSetup
import capture.CaptureCallback
import capture.ImageProcessor
import capture.KeyEventChannelHolder
import capture.SessionConfigUpdater
import capture.StillCaptureHandler
import imaging.ImageCaptureException
import imaging.ZoomCalculation

/** Callback whose behaviour is chosen by [kind], acting on [target]. */
class CameraCallbackHandler(val kind: Int, val target: Any) :
    ImageReaderProxy.OnImageAvailableListener, MethodCallHandler, MessageListener, FutureListener, EventListener, ValueCallback {

    /**
     * When no image can be had, the error goes to the pending capture under that capture's request
     * id. This covers both a null image and an IllegalStateException from the reader. If nothing
     * is pending, the failure is dropped and no error is reported.
     */
    override fun onImageAvailable(imageReader: ImageReaderProxy) {
        val processor = target as ImageProcessor
        try {
            // Both failure paths use the same message text; only the exception path attaches a
            // cause.
            val image = imageReader.acquireLatestImage()
            if (image != null) {
                processor.onImageAcquired(image)
            } else if (processor.pendingCapture != null) {
                val imageResult = processor.pendingCapture as PendingCapture
                processor.onCaptureError(
                    ErrorResult(
                        imageResult.requestId,
                        ImageCaptureException("Failed to acquire latest image", null)
                    )
                )
            }
        } catch (e: IllegalStateException) {
            if (processor.pendingCapture != null) {
                val imageResult = processor.pendingCapture as PendingCapture
                processor.onCaptureError(
                    ErrorResult(
                        imageResult.requestId,
                        ImageCaptureException("Failed to acquire latest image", e)
                    )
                )
            }
        }
    }

    /**
     * Only target is kept; kind is fixed at 29, which no branch of onCompleted names, so this
     * handler always takes the S_2 still-capture fallback.
     */
    constructor(setup: CameraSetup, target: S_2) : this(29, target)

    /**
     * Delegates to the target's mapper and casts its output, so a mapper returning anything other
     * than MappedResult throws ClassCastException.
     */
    override fun apply(t: Any?): MappedResult {
        return (target as ValueMapper).map(t) as MappedResult
    }

    /** Scales the value by the ratio unless the ratio is one. */
    override fun applyZoomRatio(l: Any): Any {
        // Worked example: with ratio 3/2 and input 7, the result is round(1.5 * 7) = round(10.5) =
        // 11. Any ratio whose numerator equals its denominator, and a null ratio, return the input
        // unchanged.
        var longValue = l as Long
        val zoomSettings = target as ZoomSettings
        if (zoomSettings.ratio != null) {
            val rational = zoomSettings.ratio!!
            if (rational.denominator != rational.numerator) {
                longValue = Math.round(
                    rational.doubleValue() * longValue.toDouble()
                )
            }
        }
        return longValue
    }

    /**
     * Each branch either completes the completer now, stores it on the target, or passes it to
     * queued work that completes it later. Each returns a label string. Any kind not listed here
     * reaches the S_2 fallback.
     */
    override fun onCompleted(completer: Completer): Any = when (kind) {
        28 -> {
            val handler = target as StillCaptureHandler
            // The post-capture action runs synchronously before set(null), so completion is seen
            // only after the action returns. If the action throws, the completer is left unset.
            handler.controller.postCaptureAction.run()
            completer.set(null)
            "invokePostCaptureFuture"
        }
        24 -> {
            val task = target as FetchTask
            // The completer travels with the queued runnable, so the future completes on the
            // executor thread, not here. The label records uptime in milliseconds at the moment of
            // scheduling.
            ThreadPools.defaultExecutor().execute(
                DelayedRunnable(
                    task,
                    15,
                    completer
                )
            )
            "$task [fetch@${android.os.SystemClock.uptimeMillis()}]"
        }
        20 -> {
            val audioSource = target as AudioSource
            // The release work runs on the audio source's own executor, and the completer is
            // handed to that runnable to finish.
            audioSource.executor.execute(
                TaskRunnable(audioSource, 28, completer)
            )
            "AudioSource-release"
        }
        27 -> {
            val preCapture = target as AePreCaptureRequest
            val cameraTask = preCapture.task
            // The completer reaches the task's listener before the state is marked triggered, so
            // the listener can already complete the future once the trigger is visible.
            cameraTask.listener.setCompleter(completer)
            preCapture.state.triggered = true
            "AePreCapture"
        }
        23 -> {
            val repo = target as CameraRepository
            // The completer is stored under repo.lock, so code that synchronizes on the same lock
            // sees a consistent deinitFuture. The label is returned from inside the block.
            synchronized(repo.lock) {
                repo.deinitFuture = completer
                "CameraRepository-deinit"
            }
        }
        25 -> {
            val updater = target as SessionConfigUpdater
            // Same hand-off as kind 24, except that the updater's own executor runs the work
            // rather than the default pool.
            updater.executor.execute(
                DelayedRunnable(
                    updater,
                    18,
                    completer
                )
            )
            "updateSessionConfigAsync"
        }
        17 -> {
            val surfaceOutput = target as SurfaceOutput
            // Only stores the completer; whoever reads closeFuture completes it later. A second
            // call replaces the earlier one.
            surfaceOutput.closeFuture = completer
            "SurfaceOutputImpl close future complete"
        }
        16 -> {
            val holder = target as SettableFutureHolder
            // Also only stores the completer. The label uses the holder's hashCode so separate
            // futures can be told apart.
            holder.future = completer
            "SettableFuture hashCode: ${holder.hashCode()}"
        }
        else -> {
            val handler = target as S_2
            // Fallback for every other kind, including 29 from the secondary constructor.
            handler.b(CaptureCallback(0, completer))
            "submitStillCapture"
        }
    }

    /**
     * Kind 1 handles the reply to a key event. Every other kind handles the reply to a
     * removeStrongReference channel call.
     */
    override fun onMessage(message: Any?) {
        when (kind) {
            1 -> {
                val holder = target as KeyEventChannelHolder
                // Starts at false, so a null message, or JSON whose "handled" is missing or not a
                // boolean (getBoolean throws JSONException, which is logged), counts as unhandled.
                var handled = false
                if (message != null) {
                    try {
                        handled = (message as JSONObject).getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
                    }
                }
                val receiver = holder.receiver as KeyEventReceiver
                // The receiver is notified on every path, so each key event is resolved as either
                // handled or not.
                receiver.onKeyEventHandled(handled)
            }
            else -> {
                val registrar = target as ProxyRegistrar
                val identifier = registrar.identifier
                // A list of more than one element is read as an error triple (code, message,
                // details). A list of one or zero elements means success and does nothing. A
                // non-list, including null, means the channel itself could not be reached.
                if (message is List<*>) {
                    val listMessage = message as List<Any?>
                    if (listMessage.size > 1) {
                        val code = listMessage[0] as String
                        val msg = listMessage[1] as String
                        val details = listMessage[2] as String?
                        ErrorReporter.failure(FlutterError(code, msg, details))
                        // The identifier comes from the registrar, so the log names which
                        // instance's strong reference was not removed.
                        Log.e(
                            "PigeonProxyApiRegistrar",
                            "Failed to remove Dart strong reference with identifier: $identifier"
                        )
                    }
                } else {
                    ErrorReporter.failure(
                        FlutterError(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.PigeonInternalInstanceManager.removeStrongReference'.",
                            ""
                        )
                    )
                    Log.e(
                        "PigeonProxyApiRegistrar",
                        "Failed to remove Dart strong reference with identifier: $identifier"
                    )
                }
            }
        }
    }

    /**
     * Unwraps two levels: target must itself be a CameraCallbackHandler whose own target is a
     * CameraSessionHost.
     */
    fun attachListener(ref: ListenerRef) {
        val handler = target as CameraCallbackHandler
        ListenerBinder.bind(ref, handler.target as CameraSessionHost)
    }

    /**
     * Every branch reads the identifier from args[0] and registers exactly one new object under
     * it. It then replies with FutureUtils.wrapResult(null) on success or ErrorWrapper.wrapError
     * on any Throwable. The argument casts run before the try, so a malformed message throws out
     * of this method and no reply is sent.
     */
    override fun handleMessage(message: Any?, reply: MessageReply) {
        when (kind) {
            12 -> {
                val api = target as SizeApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val sizeWrapper = args[1] as SizeWrapper?
                val meteringPoint = args[2] as FocusMeteringPoint?
                val meteringModes = args[3] as MeteringModes?

                val result: Any? = try {
                    // When meteringModes is missing, MeteringModes.DEFAULT is used; a missing
                    // metering point or size is passed on as null.
                    api.wrapper.instanceManager.addInstance(
                        identifier,
                        ExposureRequest(
                            meteringModes ?: MeteringModes.DEFAULT,
                            meteringPoint,
                            sizeWrapper
                        )
                    )
                    FutureUtils.wrapResult(null)
                } catch (e: Throwable) {
                    ErrorWrapper.wrapError(e)
                }

                reply.reply(result)
                return
            }
            7 -> {
                val api = target as SizeApi
                val identifier = (message as List<Any?>)[0] as Long

                val result: Any? = try {
                    // Registers the CONTROL_AE_LOCK key object itself, not a value for it.
                    api.wrapper.instanceManager.addInstance(identifier, CaptureRequest.CONTROL_AE_LOCK)
                    FutureUtils.wrapResult(null)
                } catch (e: Throwable) {
                    ErrorWrapper.wrapError(e)
                }

                reply.reply(result)
                return
            }
            9 -> {
                val api = target as CaptureRequestApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val cameraInfo = args[1] as CameraInfoInternal
                val width = args[2] as Double
                val height = args[3] as Double

                val result: Any? = try {
                    val wrapper = api.wrapper
                    // On API 30 (R) and above the display comes from the context. Older versions
                    // use the WindowManager's default display.
                    val display: Display? =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) wrapper.context.display
                        else @Suppress("DEPRECATION") (wrapper.context.getSystemService(
                            Context.WINDOW_SERVICE
                        ) as WindowManager).defaultDisplay
                    // A null display becomes an exception, which the catch below turns into an
                    // error reply.
                    if (display == null) {
                        throw IllegalStateException("A Display could not be retrieved.")
                    }
                    // Width and height arrive as Double and are narrowed to Float, for example
                    // 1920.0 becomes 1920f.
                    val calculation = ZoomCalculation(
                        display,
                        cameraInfo,
                        width.toFloat(),
                        height.toFloat()
                    )
                    wrapper.instanceManager.addInstance(identifier, calculation)
                    FutureUtils.wrapResult(null)
                } catch (e: Throwable) {
                    ErrorWrapper.wrapError(e)
                }

                reply.reply(result)
                return
            }
            10 -> {
                val api = target as CaptureRequestApi
                val identifier = (message as List<Any?>)[0] as Long

                val result: Any? = try {
                    // The ExposureCallback is built around this same api, so it shares the api's
                    // wrapper.
                    api.wrapper.instanceManager.addInstance(
                        identifier,
                        ExposureCallback(1, api)
                    )
                    FutureUtils.wrapResult(null)
                } catch (e: Throwable) {
                    ErrorWrapper.wrapError(e)
                }

                reply.reply(result)
                return
            }
            6 -> {
                val api = target as SizeApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val width = args[1] as Long
                val height = args[2] as Long

                val result: Any? = try {
                    // toInt keeps only the low 32 bits of each Long, for example 4294967297
                    // becomes 1. Such values are not rejected.
                    api.wrapper.instanceManager.addInstance(identifier, Size(width.toInt(), height.toInt()))
                    FutureUtils.wrapResult(null)
                } catch (e: Throwable) {
                    ErrorWrapper.wrapError(e)
                }

                reply.reply(result)
                return
            }
            8 -> {
                val api = target as CaptureRequestApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val settings = args[1] as Map<CaptureRequest.Key<*>, Any?>

                val result: Any? = try {
                    // The settings map is converted by CaptureRequestApi.convertOptions before
                    // registration. A throw during conversion becomes an error reply.
                    api.wrapper.instanceManager.addInstance(identifier, CaptureRequestApi.convertOptions(settings))
                    FutureUtils.wrapResult(null)
                } catch (e: Throwable) {
                    ErrorWrapper.wrapError(e)
                }

                reply.reply(result)
                return
            }
            11 -> {
                val api = target as CaptureRequestApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val size = args[1] as Size

                val result: Any? = try {
                    // The incoming Size is wrapped in a SizeWrapper, and the wrapper is what gets
                    // registered.
                    api.wrapper.instanceManager.addInstance(
                        identifier,
                        SizeWrapper(size)
                    )
                    FutureUtils.wrapResult(null)
                } catch (e: Throwable) {
                    ErrorWrapper.wrapError(e)
                }

                reply.reply(result)
                return
            }
            5 -> {
                val api = target as CameraControlApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val lower = args[1] as Long
                val upper = args[2] as Long

                val result: Any? = try {
                    // android.util.Range throws IllegalArgumentException when lower exceeds upper,
                    // so arguments (5, 3) produce an error reply rather than a registered range.
                    api.wrapper.instanceManager.addInstance(identifier, Range(lower.toInt(), upper.toInt()))
                    FutureUtils.wrapResult(null)
                } catch (e: Throwable) {
                    ErrorWrapper.wrapError(e)
                }

                reply.reply(result)
                return
            }
            4 -> {
                val api = target as CameraControlApi
                val identifier = (message as List<Any?>)[0] as Long

                val result: Any? = try {
                    // The new CaptureCallbackHandler receives this api, so it uses the same
                    // wrapper and instance manager.
                    api.wrapper.instanceManager.addInstance(identifier, CaptureCallbackHandler(api))
                    FutureUtils.wrapResult(null)
                } catch (e: Throwable) {
                    ErrorWrapper.wrapError(e)
                }

                reply.reply(result)
                return
            }
            else -> {
                // Fallback for every kind not listed above. It registers a ProxyCallbackFactory
                // built on this api.
                val api = target as CameraControlApi
                val identifier = (message as List<Any?>)[0] as Long

                val result: Any? = try {
                    api.wrapper.instanceManager.addInstance(identifier, ProxyCallbackFactory(api))
                    FutureUtils.wrapResult(null)
                } catch (e: Throwable) {
                    ErrorWrapper.wrapError(e)
                }

                reply.reply(result)
                return
            }
        }
    }

}
