/*
 * Turns bytes into upper-case hex text, the form in which the tests compare card answers and data.
 */
package com.peltania;

/**
 * Upper-case hexadecimal text for byte arrays, two characters a byte.
 */
public class Base16Encoding {
	
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();
	
	public static String byteArrayToHexstring(byte[] data) {
		return byteArrayToHexstring(data, 0, data.length);
	}
	
	/**
	 * Encodes length bytes of data from offset on.
	 */
	public static String byteArrayToHexstring(byte[] data, int offset, int length) {
		StringBuilder hex = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++) {
			// The shift keeps the sign, so the mask is needed to get the high nibble: 0x9F >> 4 is
			// 0xFFFFFFF9, and & 0x0F leaves 9.
			hex.append(DIGITS[(data[i] >> 4) & 0x0F]).append(DIGITS[data[i] & 0x0F]);
		}
		return hex.toString();
	}

}
