// Stand-in for an internal type of the camera library, which no registry serves here; the
// camera is a device, so this holds only what CameraCallbackHandler calls. The host implements it.
package androidx.camera.core.impl

/** Told when an image reader has an image ready. */
interface l0 {
    fun b(imageReader: m0_2)
}
