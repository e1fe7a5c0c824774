// Stand-in for an internal type of the camera library whose real name its use here doesn't
// show; the camera is a device, so this holds only what CameraCallbackHandler calls. The host implements it.
package androidx.camera.core.impl

import capture.CaptureCallback

/** Takes a still capture. */
fun interface S_2 {
    fun b(callback: CaptureCallback)
}
