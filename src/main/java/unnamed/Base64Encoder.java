/*
 * Encodes bytes as standard padded Base64, turning three input bytes into four alphabet
 * characters, with a space added after every 60 output characters. The loop handles full groups,
 * then one or two leftover bytes are padded with '='.
 */
package unnamed;

public final class Base64Encoder {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();
	
	public static String encode(byte[] buf) {
		int size = buf.length;
		int i = 0;
		StringBuffer b64value = new StringBuffer(buf.length*3 / 2);
		int counter = 0;
		// Runs only while at least three bytes remain. For a 7-byte input it handles bytes 0 to 5
		// and leaves one byte for the tail.
		while (i < size - 2) {
			// Construct a 24 bit number, written in groups of 6,
			// from the three bytes numbers at buf[i], buf[i+1] and buf[i+2]
			int num = 0; // 24 bits from 3 bytes
			num = (num | buf[i] & 0xff) << 8;
			num = (num | buf[i + 1] & 0xff) << 8;
			num = (num | buf[i + 2] & 0xff);

			// Every 24 bits append four chars with
			// a base64 alphabet representation of
			// the 24 bits number broken in groups of 6 bits
			b64value.append(ALPHABET[(num >> 18) & 0x3f]);
			b64value.append(ALPHABET[(num >> 12) & 0x3f]);
			b64value.append(ALPHABET[(num >> 6) & 0x3f]);
			b64value.append(ALPHABET[(num) & 0x3f]);
			i = i + 3;
			// To avoid the base 64 value to have too many continuous char,
			// a space is added each 60 chars;
			if (counter >= 14) {
				counter = 0;
				b64value.append(' '); // space char
			} else
				counter++;
		}

		// Example: the two bytes 0x4D 0x61 give num 0x4D6100, which splits into 19, 22 and 4, so
		// the output ends "TWE=". One byte 0x4D alone gives "TQ==". An empty array yields an empty
		// string.
		if (i == size - 2) {
			int num = 0; // 16 bits from 2 bytes
			num = (num | buf[i] & 0xff) << 8;
			num = (num | buf[i + 1] & 0xff) << 8;

			b64value.append(ALPHABET[(num >> 18) & 0x3f]);
			b64value.append(ALPHABET[(num >> 12) & 0x3f]);
			b64value.append(ALPHABET[(num >> 6) & 0x3f]);
			b64value.append('='); // 4th byte equals "="
		} else if (i == size - 1) {
			int num = 0; // 8 bits from 1 byte
			num = (num | buf[i] & 0xff) << 16;

			b64value.append(ALPHABET[(num >> 18) & 0x3f]);
			b64value.append(ALPHABET[(num >> 12) & 0x3f]);
			b64value.append('='); // 3rd and 4th byte equal "="
			b64value.append('=');
		}

		String result = b64value.toString();

		return result;
	}
}
