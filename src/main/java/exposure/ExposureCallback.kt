/*
 * Pairs a kind number with a CaptureRequestApi; kind 10 registers one.
 */
package exposure

import proxyapi.CaptureRequestApi

class ExposureCallback(val kind: Int, val api: CaptureRequestApi)
