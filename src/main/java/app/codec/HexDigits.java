package app.codec;

/**
 * Utility methods for working with Hexadecimal digits.
 */
public abstract class HexDigits {

	/**
	 * Returns the integral value of the specified hexadecimal digit.
	 * 
	 * @param c
	 *            digit
	 * @throws IllegalArgumentException
	 */
	public static final int hexValue(final char c) {
		return decodeHexDigit(c);
	}

	/**
	 * Decodes the specified hexadecimal digit.
	 * 
	 * @param c
	 *            hexadecimal digit
	 * @throws IllegalArgumentException
	 *             if the digit is invalid
	 */
	private static final int decodeHexDigit(final char c) {
		// Accepts only 0-9, a-f and A-F. For example 'c' gives 12, and anything else throws
		// IllegalArgumentException.
		if (('0' <= c) && (c < ('0' + 10)))
			return c - '0';
		else if (('a' <= c) && (c < ('a' + 6)))
			return c - ('a' - 10);
		else if (('A' <= c) && (c < ('A' + 6)))
			return c - ('A' - 10);
		else
			throw new IllegalArgumentException("Unexpected hex digit: " + c);
	}
}
