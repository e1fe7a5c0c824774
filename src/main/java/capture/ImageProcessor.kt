/*
 * Keeps one pending capture, cast to PendingCapture on use. Each callback clears it, so a later
 * image or error finds null and is dropped.
 */
package capture

import camerax.handlers.ErrorResult
import camerax.handlers.PendingCapture

/** Completes the pending capture with the image or the error, then clears it. */
class ImageProcessor {
    var pendingCapture: Any? = null

    fun onImageAcquired(image: Any) {
        (pendingCapture as PendingCapture?)?.completer?.set(image)
        pendingCapture = null
    }

    fun onCaptureError(error: ErrorResult) {
        (pendingCapture as PendingCapture?)?.completer?.completeExceptionally(error.exception)
        pendingCapture = null
    }
}
