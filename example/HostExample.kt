/*
 * Drives CameraCallbackHandler through each of its roles under Robolectric and prints one line per
 * call through show. Each section builds fresh targets, wraps one in a handler with a kind number,
 * and calls the matching callback. It then reads the target's state or formats the Completer with
 * describe. A direct executor lets kinds 20 and 25 finish before printing, and kind 24 is awaited.
 * All handleMessage calls share one InstanceManager, which is read back by identifier after each
 * reply.
 */
import android.hardware.camera2.CaptureRequest
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Size
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.S_2
import audio.AudioSource
import camerax.handlers.CameraCallbackHandler
import camerax.handlers.CameraRepository
import camerax.handlers.PendingCapture
import camerax.handlers.fake
import capture.AePreCaptureRequest
import capture.CameraSetup
import capture.ImageProcessor
import capture.KeyEventChannelHolder
import capture.SessionConfigUpdater
import capture.StillCaptureHandler
import concurrent.Completer
import fetch.FetchTask
import keyevent.KeyEventReceiver
import mapping.ValueMapper
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLog
import proxyapi.ApiWrapper
import proxyapi.CameraControlApi
import proxyapi.CameraSessionHost
import proxyapi.CaptureRequestApi
import proxyapi.InstanceManager
import proxyapi.ListenerRef
import proxyapi.ProxyRegistrar
import proxyapi.SizeApi
import result.MappedResult
import support.ZoomSettings
import surface.SettableFutureHolder
import surface.SurfaceOutput
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/** Plays the hosts' part: calls every method of CameraCallbackHandler and prints what came back. */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * Prints call | input -> result, for example zoom ratio | 100 by 1.5 -> 150.
     */
    private fun show(call: String, input: Any?, result: Any?) = println("$call | $input -> $result")

    /**
     * A Completer prints as pending, as failed with its cause's message (get wraps a failure in
     * ExecutionException), or as completed with its value. Anything else prints its simple class
     * name, plus its toString unless that contains '@', as Object's default does.
     */
    private fun describe(value: Any?): String = when (value) {
        is Completer -> if (!value.isDone) "pending" else if (value.isCompletedExceptionally) "failed: " + runCatching { value.get() }.exceptionOrNull()?.cause?.message else "completed ${value.get()}"
        null -> "null"
        else -> value.javaClass.simpleName + if ('@' in value.toString()) "" else " $value"
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val instances = InstanceManager()
        // The tests show kind 9 replying with an error when the wrapper holds the plain
        // application context instead of a display context.
        val wrapper = ApiWrapper(app.createDisplayContext(ShadowDisplay.getDefaultDisplay()), instances)
        val sizes = SizeApi(wrapper)
        val requests = CaptureRequestApi(wrapper)
        val controls = CameraControlApi(wrapper)

        // For frame-1, every reader call returns an image whose every call, toString included,
        // returns frame-1, so it prints completed frame-1. A null image is expected to fail with
        // Failed to acquire latest image.
        for (image in listOf("frame-1", null)) {
            val completer = Completer()
            val processor = ImageProcessor().apply { pendingCapture = PendingCapture(1, completer) }
            CameraCallbackHandler(0, processor).onImageAvailable(fake { image?.let { fake<ImageProxy> { image } } })
            show("image ready", image, describe(completer))
        }
        // apply returns the mapper's own MappedResult, so 2 prints [2].
        for (t in listOf(2, "two")) {
            val mapped = CameraCallbackHandler(0, ValueMapper { MappedResult("[$it]") }).apply(t)
            show("map a value", t, mapped.value)
        }
        // The tests turn 10 into 15 for 3/2, so 100 becomes 150. A null ratio, or a ratio equal to
        // one, leaves the value unchanged.
        for (ratio in listOf(ZoomSettings.Rational(3, 2), ZoomSettings.Rational(1, 4))) {
            val scaled = CameraCallbackHandler(0, ZoomSettings(ratio)).applyZoomRatio(100L)
            show("zoom ratio", "100 by ${ratio.doubleValue()}", scaled)
        }

        // Runs tasks on the calling thread, so kinds 20 and 25 are done by the time onCompleted
        // returns.
        val direct = Executor { it.run() }
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 1024
        )
        val preCapture = AePreCaptureRequest(
            AePreCaptureRequest.Task(AePreCaptureRequest.Listener()), AePreCaptureRequest.State()
        )
        val repo = CameraRepository()
        val output = SurfaceOutput()
        val holder = SettableFutureHolder()
        val camera = S_2 { it.completer.set("still capture ${it.kind}") }
        val futures = listOf(
            28 to StillCaptureHandler(StillCaptureHandler.Controller { println("  post-capture action ran") }),
            24 to FetchTask { "fetched value" },
            20 to AudioSource(direct, record),
            27 to preCapture,
            23 to repo,
            25 to SessionConfigUpdater(direct) { println("  session config updated") },
            17 to output,
            16 to holder,
            3 to camera
        )
        for ((kind, target) in futures) {
            val completer = Completer()
            val label = CameraCallbackHandler(kind, target).onCompleted(completer)
            // FetchTask brings no executor and may finish on another thread. Waiting up to five
            // seconds (TimeoutException after that) keeps describe from printing pending.
            if (kind == 24) completer.get(5, TimeUnit.SECONDS)
            show("resolve a future, kind $kind", label, describe(completer))
        }
        // Kind 20 released the recorder, so this prints STATE_UNINITIALIZED, which is 0.
        show("audio record state", "after kind 20", record.state)
        show("pre-capture", "after kind 27", "triggered=${preCapture.state.triggered}, " +
            "completer kept=${preCapture.task.listener.completer != null}")
        // Kinds 23, 17 and 16 store the completer in their target, so all three print true.
        show("stored futures", "kinds 23, 17, 16", listOf(repo.deinitFuture, output.closeFuture, holder.future).map { it != null })
        val still = Completer()
        CameraCallbackHandler(CameraSetup(), camera).onCompleted(still)
        show("resolve a future, secondary constructor", "kind 29", describe(still))

        // A reply with handled set to true reports true; a null reply reports false.
        for (reply in listOf(JSONObject().put("handled", true), null)) {
            CameraCallbackHandler(1, KeyEventChannelHolder(KeyEventReceiver {
                show("key event reply", reply, "handled=$it")
            })).onMessage(reply)
        }
        // A three-element list is logged as code: removal failed details, and any other reply is
        // logged with code channel-error. last() takes the newest of the logs gathered during this
        // run.
        for (reply in listOf(listOf("code", "removal failed", "details"), "no channel")) {
            CameraCallbackHandler(2, ProxyRegistrar(42)).onMessage(reply)
            show("removal reply", reply, "reported: " + ShadowLog.getLogsForTag("ErrorReporter").last().msg)
        }
        for (i in 1..2) {
            val host = CameraSessionHost()
            val ref = ListenerRef()
            CameraCallbackHandler(0, CameraCallbackHandler(0, host)).attachListener(ref)
            show("attach listener", "ref $i", "host.listener is ref: ${host.listener === ref}")
        }

        // The first element is the identifier to register under. Kind 5 with 10 to 30 registers
        // Range(10, 30), but 30 to 10 makes Range throw IllegalArgumentException, so 205 gets an
        // error reply and no entry. Kind 8's null-valued CONTROL_MODE is dropped, as with the
        // tests' all-null map.
        val messages = listOf(
            Triple(12, sizes, listOf(112L, null, null, null)),
            Triple(7, sizes, listOf(107L)),
            Triple(9, requests, listOf(109L, fake<CameraInfoInternal> { "camera info" }, 640.0, 480.0)),
            Triple(10, requests, listOf(110L)),
            Triple(6, sizes, listOf(106L, 1920L, 1080L)),
            Triple(8, requests, listOf(108L, mapOf(CaptureRequest.CONTROL_AE_LOCK to true, CaptureRequest.CONTROL_MODE to null))),
            Triple(11, requests, listOf(111L, Size(320, 240))),
            Triple(5, controls, listOf(105L, 10L, 30L)),
            Triple(5, controls, listOf(205L, 30L, 10L)),
            Triple(4, controls, listOf(104L)),
            Triple(3, controls, listOf(103L))
        )
        // Success replies [null]. A failure replies with a three-element list, and its identifier
        // maps to nothing, so describe prints null.
        for ((kind, api, message) in messages) {
            CameraCallbackHandler(kind, api).handleMessage(message) { reply ->
                show("create instance, kind $kind", message, "reply $reply, registered ${describe(instances[message[0]])}")
            }
        }
    }
}
