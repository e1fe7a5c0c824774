/*
 * Holds one listener reference, null until ListenerBinder.bind sets it.
 */
package proxyapi

class CameraSessionHost {
    var listener: ListenerRef? = null
}
