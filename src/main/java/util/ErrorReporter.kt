/*
 * Logs code: message details under the ErrorReporter tag; null details print as null.
 */
package util

import android.util.Log
import proxyapi.FlutterError

object ErrorReporter {
    fun failure(error: FlutterError) {
        Log.e("ErrorReporter", "${error.code}: ${error.message} ${error.details}")
    }
}
