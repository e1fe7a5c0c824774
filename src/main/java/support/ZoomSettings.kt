/*
 * Rational(3, 2).doubleValue() is 1.5; a zero denominator gives Infinity, or NaN for 0/0.
 */
package support

class ZoomSettings(val ratio: Rational?) {
    class Rational(val numerator: Int, val denominator: Int) {
        fun doubleValue(): Double = numerator.toDouble() / denominator
    }
}
