/*
 * Checks CameraCallbackHandler in each of its roles. Each test builds a handler from a kind number
 * and a target, calls one callback, and asserts on the target, a Completer, the reply or the
 * shared InstanceManager. fake builds a dynamic proxy for an interface whose every call, toString
 * included, returns answer of the method name, so one lambda decides all results. Robolectric
 * supplies AudioRecord, Log through ShadowLog, and the display context. JUnit makes a new instance
 * per test, so instances starts empty each time, and the single() log checks rely on ShadowLog
 * being reset between tests.
 */
package camerax.handlers

import android.hardware.camera2.CaptureRequest
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Range
import android.util.Size
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.S_2
import audio.AudioSource
import capture.AePreCaptureRequest
import capture.CameraSetup
import capture.CaptureCallback
import capture.ImageProcessor
import capture.KeyEventChannelHolder
import capture.SessionConfigUpdater
import capture.StillCaptureHandler
import concurrent.Completer
import exposure.ExposureCallback
import fetch.FetchTask
import imaging.ImageCaptureException
import imaging.ZoomCalculation
import keyevent.KeyEventReceiver
import mapping.ValueMapper
import metering.ExposureRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLog
import proxyapi.ApiWrapper
import proxyapi.CameraControlApi
import proxyapi.CameraSessionHost
import proxyapi.CaptureCallbackHandler
import proxyapi.CaptureRequestApi
import proxyapi.InstanceManager
import proxyapi.ListenerRef
import proxyapi.ProxyCallbackFactory
import proxyapi.ProxyRegistrar
import proxyapi.SizeApi
import proxyapi.SizeWrapper
import result.MappedResult
import support.ZoomSettings
import surface.SettableFutureHolder
import surface.SurfaceOutput
import java.lang.reflect.Proxy
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/** A camera library object that answers every call with [answer] of the method's name. */
internal inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

@RunWith(RobolectricTestRunner::class)
class CameraCallbackHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val instances = InstanceManager()
    private val wrapper = ApiWrapper(app.createDisplayContext(ShadowDisplay.getDefaultDisplay()), instances)

    /**
     * Starts at "no reply", so a handler that never answers, or answers later, fails the [null]
     * check instead of passing as null.
     */
    private fun send(kind: Int, target: Any, message: List<Any?>): Any? {
        var answer: Any? = "no reply"
        CameraCallbackHandler(kind, target).handleMessage(message) { answer = it }
        return answer
    }

    /**
     * Only the completer is checked, never the request id.
     */
    private fun capture(reader: ImageReaderProxy): Completer {
        val completer = Completer()
        val processor = ImageProcessor().apply { pendingCapture = PendingCapture(3, completer) }
        CameraCallbackHandler(0, processor).onImageAvailable(reader)
        return completer
    }

    @Test
    fun imageReadyCompletesPendingCaptureWithLatestImage() {
        val image = fake<ImageProxy>()
        // The reader fake returns image from every method, so whichever method the handler calls
        // yields this same image.
        assertSame(image, capture(fake { image }).get())
    }

    @Test
    fun imageMissingOrReaderFailingFailsPendingCapture() {
        // The first reader returns null from every method; the second throws from every method,
        // and a proxy rethrows an unchecked exception unchanged. Both must fail the capture with
        // the same ImageCaptureException.
        for (reader in listOf(fake<ImageReaderProxy>(), fake { throw IllegalStateException("closed") })) {
            // The try yields null when get succeeds, so the type check fails. Otherwise the
            // ExecutionException's cause is what completeExceptionally received.
            val error = try {
                capture(reader).get(); null
            } catch (e: ExecutionException) {
                e.cause
            }
            assertTrue(error is ImageCaptureException)
            assertEquals("Failed to acquire latest image", error!!.message)
        }
    }

    @Test
    fun applyMapsThroughValueMapper() {
        val result = CameraCallbackHandler(0, ValueMapper { MappedResult("mapped $it") }).apply(4)
        assertEquals("mapped 4", result.value)
    }

    @Test
    fun applyZoomRatioScalesUnlessRatioIsMissingOrOne() {
        // 3/2 scales 10 to 15, while 2/2 equals one and null is missing, both leaving 10.
        fun zoom(ratio: ZoomSettings.Rational?) = CameraCallbackHandler(0, ZoomSettings(ratio)).applyZoomRatio(10L)
        assertEquals(15L, zoom(ZoomSettings.Rational(3, 2)))
        assertEquals(10L, zoom(ZoomSettings.Rational(2, 2)))
        assertEquals(10L, zoom(null))
    }

    @Test
    fun onCompletedResolvesEachKindsFuture() {
        // Runs tasks on the calling thread, so isDone can be checked right after onCompleted.
        val direct = Executor { it.run() }
        // Returns the completer and discards onCompleted's label.
        fun complete(kind: Int, target: Any) = Completer().also { CameraCallbackHandler(kind, target).onCompleted(it) }

        var ran = false
        // Kind 28 runs postCaptureAction synchronously, then completes.
        val afterAction = complete(28, StillCaptureHandler(StillCaptureHandler.Controller { ran = true }))
        assertTrue(ran && afterAction.isDone)
        // The fetch may finish on another thread, so this waits up to five seconds.
        assertEquals("fetched", complete(24, FetchTask { "fetched" }).get(5, TimeUnit.SECONDS))
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 1024
        )
        assertTrue(complete(20, AudioSource(direct, record)).isDone)
        // Kind 20 releases the recorder, leaving it STATE_UNINITIALIZED.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, record.state)
        val listener = AePreCaptureRequest.Listener()
        val preCapture = AePreCaptureRequest(AePreCaptureRequest.Task(listener), AePreCaptureRequest.State())
        // Arguments are evaluated left to right, so complete runs before listener.completer is
        // read. The same holds for each assertSame below.
        assertSame(complete(27, preCapture), listener.completer)
        assertTrue(preCapture.state.triggered)
        val repo = CameraRepository()
        assertSame(complete(23, repo), repo.deinitFuture)
        var updated = false
        // complete is evaluated before updated is read, so the direct executor has already run the
        // update.
        assertTrue(complete(25, SessionConfigUpdater(direct) { updated = true }).isDone && updated)
        val output = SurfaceOutput()
        assertSame(complete(17, output), output.closeFuture)
        val holder = SettableFutureHolder()
        assertSame(complete(16, holder), holder.future)
        var submitted: CaptureCallback? = null
        // submitted stays null unless the S_2 lambda was called, and then the check fails.
        assertSame(complete(3, S_2 { submitted = it }), submitted?.completer)
    }

    @Test
    fun secondaryConstructorSubmitsStillCapture() {
        var submitted: CaptureCallback? = null
        val completer = Completer()
        // The trailing lambda becomes an S_2 through SAM conversion.
        CameraCallbackHandler(CameraSetup()) { submitted = it }.onCompleted(completer)
        assertSame(completer, submitted!!.completer)
    }

    @Test
    fun keyEventReplyTellsReceiverWhetherHandled() {
        // told stays null if the receiver is never called, and then all three checks fail.
        fun handled(message: Any?): Boolean? {
            var told: Boolean? = null
            CameraCallbackHandler(1, KeyEventChannelHolder(KeyEventReceiver { told = it })).onMessage(message)
            return told
        }
        assertEquals(true, handled(JSONObject().put("handled", true)))
        assertEquals(false, handled(null))
        // A JSON object without a handled key counts as not handled, just like null.
        assertEquals(false, handled(JSONObject()))
    }

    @Test
    fun removalReplyReportsFailureAndIgnoresSuccess() {
        val handler = CameraCallbackHandler(2, ProxyRegistrar(7))
        // A one-element [null] list is a success and logs nothing.
        handler.onMessage(listOf(null))
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").isEmpty())
        handler.onMessage(listOf("code", "went wrong", null))
        // The example traced: code plus message, then the null details printed as null.
        assertEquals("code: went wrong null", ShadowLog.getLogsForTag("ErrorReporter").single().msg)
    }

    @Test
    fun removalReplyThatIsNotListReportsChannelError() {
        // A reply that is not a list is reported with code channel-error.
        CameraCallbackHandler(2, ProxyRegistrar(7)).onMessage("unreachable")
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").single().msg.startsWith("channel-error: "))
    }

    @Test
    fun attachListenerBindsToSessionHost() {
        val host = CameraSessionHost()
        val ref = ListenerRef()
        // The outer handler's attachListener must reach the host held by the inner handler.
        CameraCallbackHandler(0, CameraCallbackHandler(0, host)).attachListener(ref)
        assertSame(ref, host.listener)
    }

    @Test
    fun handleMessageRegistersEachKindsInstance() {
        val sizes = SizeApi(wrapper)
        val requests = CaptureRequestApi(wrapper)
        val controls = CameraControlApi(wrapper)
        val size = Size(4, 3)
        // The first element of each message is the identifier checked below. Kind 12 with nulls
        // still registers an ExposureRequest.
        val messages = listOf(
            Triple(12, sizes, listOf(1L, null, null, null)),
            Triple(7, sizes, listOf(2L)),
            Triple(9, requests, listOf(3L, fake<CameraInfoInternal>(), 2.0, 1.0)),
            Triple(10, requests, listOf(4L)),
            Triple(6, sizes, listOf(5L, 640L, 480L)),
            Triple(8, requests, listOf(6L, mapOf(CaptureRequest.CONTROL_AE_LOCK to null))),
            Triple(11, requests, listOf(7L, size)),
            Triple(5, controls, listOf(8L, 10L, 30L)),
            Triple(4, controls, listOf(9L)),
            Triple(3, controls, listOf(10L))
        )
        // Every creation replies [null], as FutureUtils.wrapResult(null) does.
        for ((kind, api, message) in messages) assertEquals(listOf(null), send(kind, api, message))
        assertTrue(instances[1] is ExposureRequest)
        assertSame(CaptureRequest.CONTROL_AE_LOCK, instances[2])
        // Kind 9 turns the double 2.0 into the float width 2f.
        assertEquals(2f, (instances[3] as ZoomCalculation).width)
        assertTrue(instances[4] is ExposureCallback)
        assertEquals(Size(640, 480), instances[5])
        // The only setting was null, so the registered map is empty.
        assertEquals(emptyMap<Any, Any>(), instances[6])
        assertSame(size, (instances[7] as SizeWrapper).size)
        // Kind 5 builds Range(lower, upper) from 10 and 30.
        assertEquals(Range(10, 30), instances[8])
        assertTrue(instances[9] is CaptureCallbackHandler)
        assertTrue(instances[10] is ProxyCallbackFactory)
    }

    @Test
    fun handleMessageRepliesErrorWhenCreationFails() {
        // Range(30, 10) has its lower bound above its upper bound, which the Range constructor
        // rejects with IllegalArgumentException. So the reply is an error list headed by that
        // class name.
        val range = send(5, CameraControlApi(wrapper), listOf(1L, 30L, 10L)) as List<*>
        assertEquals("IllegalArgumentException", range[0])
        // The plain application context has no display, and kind 9 then replies with a
        // three-element error whose message is a string.
        val noDisplay = CaptureRequestApi(ApiWrapper(app, instances))
        val display = send(9, noDisplay, listOf(2L, fake<CameraInfoInternal>(), 1.0, 1.0)) as List<*>
        assertEquals(3, display.size)
        assertTrue(display[1] is String)
        // Both failures used the shared instances map, and neither registered anything.
        assertTrue(instances.isEmpty())
    }
}
