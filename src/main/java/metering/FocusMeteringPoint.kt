/*
 * A class with no members; ExposureRequest's point is of this type or null.
 */
package metering

class FocusMeteringPoint
