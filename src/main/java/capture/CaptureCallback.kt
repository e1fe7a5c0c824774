/*
 * Carries a kind number and a Completer, handed to an S_2 capture.
 */
package capture

import concurrent.Completer

class CaptureCallback(val kind: Int, val completer: Completer)
