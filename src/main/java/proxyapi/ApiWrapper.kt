/*
 * Bundles a Context with the InstanceManager that new instances are registered in.
 */
package proxyapi

import android.content.Context

class ApiWrapper(val context: Context, val instanceManager: InstanceManager)
