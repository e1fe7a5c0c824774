/*
 * Pairs a request id with the exception that ImageProcessor.onCaptureError fails with.
 */
package camerax.handlers

import imaging.ImageCaptureException

class ErrorResult(val requestId: Int, val exception: ImageCaptureException)
