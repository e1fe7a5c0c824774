/*
 * A HashMap keyed by identifier; adding an existing identifier replaces its instance.
 */
package proxyapi

/** The objects created for the Dart side, by identifier. */
class InstanceManager : HashMap<Long, Any>() {
    fun addInstance(identifier: Long, instance: Any) {
        put(identifier, instance)
    }
}
