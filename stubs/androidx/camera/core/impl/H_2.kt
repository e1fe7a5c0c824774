// Stand-in for an internal type of the camera library, which no registry serves here; the
// camera is a device, so this holds only what CameraCallbackHandler calls. The host implements it.
package androidx.camera.core.impl

/** Camera info. */
interface H_2
