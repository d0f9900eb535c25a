package com.welrerio.panguso.mobilemusic.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Base64 encoder
 * 
 *
 */
public class EncodeBase64 {
    /**
     * encoding rule
     */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * decoding rule
     */
    private static final int[] DECODE_TABLE = new int[256];

    static {
        // Chars outside the alphabet map to -1. '=' (61) maps to 0, so padding decodes as zero
        // bits.
        Arrays.fill(DECODE_TABLE, -1);
        for (int i = 0, iS = ALPHABET.length; i < iS; i++)
            DECODE_TABLE[ALPHABET[i]] = i;
        DECODE_TABLE[61] = 0; // =
    }

    /**
     * encode string s into base64 format
     * @param s
     * @return
     */
    public static final String encode(String s) {
        try {
            // Returns null only if UTF-8 is unavailable.
            return new String(encodeToChar(s.getBytes("UTF-8"), false));
        } catch (UnsupportedEncodingException e) {
            System.err.println("Base64 encoding error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * encode into base64
     * @param sArr
     * @param lineSep
     *            whether line breaks are added
     * @return
     */
    public static final char[] encodeToChar(byte[] sArr, boolean lineSep) {
        // Check special case
        int sLen = sArr != null ? sArr.length : 0;
        // Null or empty input gives an empty array.
        if (sLen == 0)
            return new char[0];

        int eLen = (sLen / 3) * 3; // Length covered by full 3-byte groups
        // Four chars for each started 3-byte group, e.g. 5 bytes gives 8 chars.
        int cCnt = (((sLen - 1) / 3) + 1) << 2; // Number of encoded chars
        // Adds one CRLF per full 76-char line except the last, e.g. 152 chars gives 1 break and
        // dLen 154.
        int dLen = cCnt + (lineSep ? (cCnt - 1) / 76 << 1 : 0); // Length of
                                                                // output
                                                                // including
                                                                // line breaks
        char[] dArr = new char[dLen];

        // Encode groups of three bytes.
        for (int s = 0, d = 0, cc = 0; s < eLen;) {
            // Combine the three input bytes into a single integer value.
            int i = (sArr[s++] & 0xff) << 16 | (sArr[s++] & 0xff) << 8
                    | (sArr[s++] & 0xff);

            // Encode the 6-bit groups into four output chars.
            dArr[d++] = ALPHABET[(i >>> 18) & 0x3f];
            dArr[d++] = ALPHABET[(i >>> 12) & 0x3f];
            dArr[d++] = ALPHABET[(i >>> 6) & 0x3f];
            dArr[d++] = ALPHABET[i & 0x3f];

            // Add line break
            if (lineSep && ++cc == 19 && d < dLen - 2) {
                dArr[d++] = '\r';
                dArr[d++] = '\n';
                cc = 0;
            }
        }

        // Check the remaining non-fully-encoded sets of bytes.
        int left = sLen - eLen;
        // The tail bits are shifted so that i>>12 and i>>>6 give 6-bit chars, e.g. one byte 0xFF
        // gives i=0x3FC00, which encodes as "/w==".
        if (left > 0) {
            // Combine the remaining one or two bytes.
            int i = ((sArr[eLen] & 0xff) << 10) | (left == 2 ? ((sArr[sLen - 1] & 0xff) << 2)
                    : 0);

            // Set the last four encoded chars.
            dArr[dLen - 4] = ALPHABET[i >> 12];
            dArr[dLen - 3] = ALPHABET[(i >>> 6) & 0x3f];
            // One leftover byte ends in "==", two end in a single "=".
            dArr[dLen - 2] = left == 2 ? ALPHABET[i & 0x3f] : '=';
            dArr[dLen - 1] = '=';
        }

        return dArr;
    }

}
