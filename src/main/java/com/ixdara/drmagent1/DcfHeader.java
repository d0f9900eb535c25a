/*
 * Holds the header fields of a packaged-content record, along with static helpers that read and
 * write its variable-length integers, length-prefixed strings and size-limited byte blocks.
 * readVarLong and writeVarLong use the same format: 7 bits per byte, most significant group first,
 * high bit set on every byte but the last. toVarBytes runs the writer into memory. printInfo2 logs
 * the fields once they are filled in and re-encodes the two long lengths so their wire bytes can
 * be checked.
 */
package com.ixdara.drmagent1;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DcfHeader {
	private static Logger log = LogConfig.createLogger(DcfHeader.class);

	int version = 0x1;
	int contentTypeLen;
	int contentUriLen;
	String contentType;
	String contentUri;
	long headersLen;
	String[] headers;
	long dataLen;
	
	/**
	 * Reads a variable-length value: 7 bits per byte, the high bit is set while more bytes follow.
	 * @param is InputStream
	 * @return value
	 */
	static long readVarLong(InputStream is) throws IOException {
		// Each byte shifts the running total left by 7 before its low bits are added, so bytes
		// 0x81 0x00 give (1 << 7) + 0 = 128. If the stream ends early, the partial total is
		// returned.
		long value = 0;
		int b;
		while ((b = is.read()) != -1) {
			value = (value << 7) + (b & 0x7F);
			if (b < 0x80) break;
		}
		return value;
	}
	
	static String readString(DataInputStream dis, int len) throws IOException {
		// A zero or negative length yields null rather than an empty string. The bytes are decoded
		// with the platform default charset.
		if (len <= 0) return null;
		byte[] bb = new byte[len];
		dis.readFully(bb, 0, len);
		String str = new String(bb, 0, len);
		return str;
	}
	
	private static void writeVarLong(OutputStream os, long value) throws IOException {
		// A long needs at most ten 7-bit groups, so twelve slots suffice. Groups are stored least
		// significant first and written in reverse. For 128 the array is {0x80, 0x01} and the
		// output is 0x81 then 0x00.
		int[] array = new int[12];
		int i = 0;
		do {
			array[i++] = (int) (value & 0xFF);
			value = value >>> 7;
		} while (value > 0);
		for (int j = i - 1; j >= 0; j--) {
			if (j > 0) {
				os.write(array[j] | 0x80);
			} else {
				os.write(array[j] & 0x7F);
			}
		}
		os.flush();
	}
	
	static byte[] toVarBytes(long value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeVarLong(baos, value);
		baos.flush();
		baos.close();
		return baos.toByteArray();
	}
	
	static byte[] readBytes(DataInputStream dis, long len, long maxLen) throws IOException {
		byte[] bytes = null;
		// When the length is over the limit, null is returned and nothing is read, so the stream
		// stays where it was.
		if (len > maxLen) {
			log.warn("# decodeBin()...len:" + len + ">MAXSIZE");
		} else {
			bytes = new byte[(int) len];
			dis.readFully(bytes);
		}
		return bytes;
	}
	
	final void printInfo2(String msg) throws IOException {
		byte[] hdr = toVarBytes(this.headersLen);
		byte[] enc = toVarBytes(this.dataLen);
		log.debug("--- printInfo(DCF) --- " + msg);
		log.debug(" Version        = " + this.version);
		log.debug(" ContentTypeLen = " + this.contentTypeLen);
		log.debug(" ContentURILen  = " + this.contentUriLen);
		log.debug(" ContentType    = " + this.contentType);
		log.debug(" ContentURI     = " + this.contentUri);
		log.debug(" HeadersLen     = " + this.headersLen + "\t/" + CryptoUtils.toHexColon(hdr));
		log.debug(" DataIvEncLen   = " + this.dataLen + "\t/" + CryptoUtils.toHexColon(enc));
		// headers must be set before this is called, or the loop throws; null entries are skipped.
		for (int i = 0; i < this.headers.length; i++) {
			if (this.headers[i] != null) {
				log.debug(" Head." + i + " = " + this.headers[i].trim());
			}
		}
		log.debug(" DataEnc[" + this.dataLen + "] = " + null);
	}
}
