/*
 * An enum whose only value is DEFAULT, the mode type ExposureRequest holds.
 */
package metering

enum class MeteringModes { DEFAULT }
