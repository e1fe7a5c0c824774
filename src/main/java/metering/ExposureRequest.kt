/*
 * Holds metering modes plus a nullable point and size; kind 12 registers one.
 */
package metering

import proxyapi.SizeWrapper

class ExposureRequest(val modes: MeteringModes, val point: FocusMeteringPoint?, val size: SizeWrapper?)
