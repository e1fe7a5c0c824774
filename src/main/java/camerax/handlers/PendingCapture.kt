/*
 * Pairs a request id with the Completer that ImageProcessor completes or fails.
 */
package camerax.handlers

import concurrent.Completer

class PendingCapture(val requestId: Int, val completer: Completer)
