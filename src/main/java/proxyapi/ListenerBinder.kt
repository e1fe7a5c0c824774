/*
 * Binding replaces any listener the host already held.
 */
package proxyapi

object ListenerBinder {
    fun bind(ref: ListenerRef, host: CameraSessionHost) {
        host.listener = ref
    }
}
