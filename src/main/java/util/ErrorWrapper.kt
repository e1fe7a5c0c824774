/*
 * The reply shape is [simple class name, toString, cause string or null].
 */
package util

object ErrorWrapper {
    /** An error reply to the Dart side: code, message and details. */
    fun wrapError(e: Throwable): List<Any?> =
        listOf(e.javaClass.simpleName, e.toString(), e.cause?.toString())
}
