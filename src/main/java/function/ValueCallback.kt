/*
 * Its one method, applyZoomRatio, maps a non-null value to a non-null value.
 */
package function

interface ValueCallback {
    fun applyZoomRatio(l: Any): Any
}
