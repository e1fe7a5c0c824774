/*
 * Wraps an android.util.Size; kind 11 registers one holding the very Size it was given.
 */
package proxyapi

import android.util.Size

class SizeWrapper(val size: Size)
