/*
 * A null result gives [null], the reply the tests expect.
 */
package util

object FutureUtils {
    /** A success reply to the Dart side. */
    fun wrapResult(result: Any?): List<Any?> = listOf(result)
}
