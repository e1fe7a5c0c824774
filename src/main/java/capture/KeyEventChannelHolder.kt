/*
 * Holds its receiver as Any; the tests put a KeyEventReceiver there.
 */
package capture

class KeyEventChannelHolder(val receiver: Any)
