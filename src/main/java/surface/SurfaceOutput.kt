/*
 * Holds a close completer, null until set; kind 17 stores it in the tests.
 */
package surface

import concurrent.Completer

class SurfaceOutput {
    var closeFuture: Completer? = null
}
