/*
 * Maps any value, null included, to a MappedResult through apply.
 */
package async

import result.MappedResult

interface EventListener {
    fun apply(t: Any?): MappedResult
}
