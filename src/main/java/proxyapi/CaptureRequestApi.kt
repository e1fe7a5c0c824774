/*
 * Wraps an ApiWrapper. convertOptions drops null-valued settings, so {CONTROL_AE_LOCK=null}
 * becomes an empty map.
 */
package proxyapi

import android.hardware.camera2.CaptureRequest

class CaptureRequestApi(val wrapper: ApiWrapper) {
    companion object {
        /** The settings with null values left out. */
        fun convertOptions(settings: Map<CaptureRequest.Key<*>, Any?>) = settings.filterValues { it != null }
    }
}
