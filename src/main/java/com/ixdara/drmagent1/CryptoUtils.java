/*
 * Turns a byte array into upper-case hex text through one stateless static helper.
 */
package com.ixdara.drmagent1;

/**
 * Byte helpers of the DRM agent.
 */
public class CryptoUtils {

	/**
	 * Hex digits with a colon between bytes, e.g. {0x82, 0x2C} gives "82:2C".
	 */
	public static String toHexColon(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) sb.append(':');
			// Masking gives 0 to 255, so every byte prints as exactly two digits; an empty array
			// yields an empty string.
			sb.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return sb.toString();
	}
}
