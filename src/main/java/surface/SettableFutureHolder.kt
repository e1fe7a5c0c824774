/*
 * Holds one completer, null until set; kind 16 stores it in the tests.
 */
package surface

import concurrent.Completer

class SettableFutureHolder {
    var future: Completer? = null
}
