package proxyapi

/** An error reported to or from the Dart side. */
class FlutterError(val code: String, override val message: String?, val details: Any?) : Throwable(message)
