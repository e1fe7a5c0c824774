/*
 * An Exception with a message and an optional cause, used to fail captures.
 */
package imaging

class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)
