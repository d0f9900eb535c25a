/*
 * The constructor reads the 10-byte header, then the body, whose size is a syncsafe integer. It
 * undoes unsynchronisation for versions before 2.4, skips any extended header, and walks the
 * frames into a map from frame id to frame bytes. uslt() and text() later decode those bytes using
 * the encoding byte at each frame's start. The 2.2 ids read here are renamed to their four-letter
 * forms so lookups use one name.
 */
package com.welrerio.panguso.mobilemusic.lyrics;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The ID3v2 tag (versions 2.2 to 2.4) at the start of an mp3 file or stream. Only the first frame
 * of each id is kept; without a tag every frame is null.
 */
public class ID3V2 {
	/** Size of the whole tag including its 10-byte header, 0 without a tag. */
	protected int tagSize = 0;
	private Map frames = new HashMap();

	public ID3V2(byte[] data) throws IOException {
		this(new ByteArrayInputStream(data));
	}

	public ID3V2(InputStream in) throws IOException {
		byte[] header = new byte[10];
		// A short read or a missing "ID3" mark leaves tagSize at 0 and the map empty.
		if (readFully(in, header) < 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
			return;
		}
		int version = header[3];
		int flags = header[5] & 0xff;
		// Header byte 3 is the major version, byte 5 the flags, and bytes 6 to 9 the tag size
		// without the header.
		int size = syncsafe(header, 6);
		tagSize = size + 10;
		byte[] body = new byte[size];
		// size becomes the count actually read, so a truncated stream only limits the frame walk.
		size = readFully(in, body);
		// Flag 0x80 marks whole-tag unsynchronisation; 2.4 applies it per frame, so it is undone
		// here only for older versions.
		if ((flags & 0x80) != 0 && version < 4) {
			size = unsynchronise(body, size);
		}
		int pos = 0;
		if ((flags & 0x40) != 0 && version == 3) {
			// In 2.3 the extended header size is a plain 32-bit number that excludes its own 4
			// size bytes; in 2.4 it is syncsafe and includes them.
			pos = 4 + int32(body, 0);
		} else if ((flags & 0x40) != 0 && version == 4) {
			pos = syncsafe(body, 0);
		}
		// A 2.2 frame header has a 3-byte id and a 3-byte size; 2.3 and 2.4 have a 4-byte id, a
		// 4-byte size and 2 flag bytes.
		int headerSize = version == 2 ? 6 : 10;
		while (pos + headerSize <= size) {
			String id;
			int frameSize;
			if (version == 2) {
				id = new String(body, pos, 3, "ISO-8859-1");
				// A plain 24-bit size; for example, bytes 00 01 00 give 256.
				frameSize = ((body[pos + 3] & 0xff) << 16) | ((body[pos + 4] & 0xff) << 8) | (body[pos + 5] & 0xff);
			} else {
				id = new String(body, pos, 4, "ISO-8859-1");
				// Only 2.4 uses syncsafe frame sizes.
				frameSize = version == 4 ? syncsafe(body, pos + 4) : int32(body, pos + 4);
			}
			// padding or a broken frame ends the tag
			if (id.charAt(0) == 0 || frameSize <= 0 || pos + headerSize + frameSize > size) {
				break;
			}
			if (version == 2) {
				id = "TT2".equals(id) ? "TIT2" : "TP1".equals(id) ? "TPE1" : "ULT".equals(id) ? "USLT" : id;
			}
			if (!frames.containsKey(id)) {
				byte[] frame = new byte[frameSize];
				System.arraycopy(body, pos + headerSize, frame, 0, frameSize);
				frames.put(id, frame);
			}
			pos += headerSize + frameSize;
		}
	}

	/**
	 * The unsynchronised lyrics (USLT frame), or null.
	 */
	public String uslt() throws UnsupportedEncodingException {
		byte[] frame = (byte[]) frames.get("USLT");
		if (frame == null || frame.length < 5) {
			return null;
		}
		int encoding = frame[0];
		// after the encoding and the 3-letter language comes the descriptor, ended by a zero
		int start = skipString(frame, 4, encoding);
		return decode(frame, start, frame.length - start, encoding);
	}

	/**
	 * The text of a text frame such as TIT2, or null.
	 */
	protected String text(String id) throws UnsupportedEncodingException {
		byte[] frame = (byte[]) frames.get(id);
		if (frame == null || frame.length < 1) {
			return null;
		}
		return decode(frame, 1, frame.length - 1, frame[0]);
	}

	private static int skipString(byte[] b, int pos, int encoding) {
		// Encodings 1 and 2 are UTF-16, so the terminator is two zero bytes and the scan steps by
		// two; other encodings end at one zero byte. The result is capped at b.length.
		if (encoding == 1 || encoding == 2) {
			while (pos + 1 < b.length && (b[pos] != 0 || b[pos + 1] != 0)) {
				pos += 2;
			}
			return Math.min(pos + 2, b.length);
		}
		while (pos < b.length && b[pos] != 0) {
			pos++;
		}
		return Math.min(pos + 1, b.length);
	}

	private static String decode(byte[] b, int offset, int length, int encoding)
			throws UnsupportedEncodingException {
		String charset;
		switch (encoding) {
		case 1:
			// Java's UTF-16 honours a byte order mark; encoding 2 is big endian without one.
			charset = "UTF-16";
			break;
		case 2:
			charset = "UTF-16BE";
			break;
		case 3:
			charset = "UTF-8";
			break;
		default:
			charset = "ISO-8859-1";
		}
		String s = new String(b, offset, length, charset);
		int end = s.length();
		// Trailing zero characters, such as a terminator kept inside the frame, are cut off.
		while (end > 0 && s.charAt(end - 1) == 0) {
			end--;
		}
		return s.substring(0, end);
	}

	private static int syncsafe(byte[] b, int pos) {
		// Each byte adds 7 bits; for example, 00 00 02 01 gives 2*128+1 = 257.
		return ((b[pos] & 0x7f) << 21) | ((b[pos + 1] & 0x7f) << 14) | ((b[pos + 2] & 0x7f) << 7) | (b[pos + 3] & 0x7f);
	}

	private static int int32(byte[] b, int pos) {
		return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
	}

	/**
	 * Drops the zero byte written after each 0xFF; returns the new length.
	 */
	private static int unsynchronise(byte[] b, int length) {
		int j = 0;
		for (int i = 0; i < length; i++) {
			b[j++] = b[i];
			// For example, FF 00 E0 becomes FF E0.
			if ((b[i] & 0xff) == 0xff && i + 1 < length && b[i + 1] == 0) {
				i++;
			}
		}
		return j;
	}

	/**
	 * Loops because read may return fewer bytes than asked; the result is less than b.length only
	 * at end of stream.
	 */
	private static int readFully(InputStream in, byte[] b) throws IOException {
		int n = 0;
		while (n < b.length) {
			int r = in.read(b, n, b.length - n);
			if (r < 0) {
				break;
			}
			n += r;
		}
		return n;
	}
}
