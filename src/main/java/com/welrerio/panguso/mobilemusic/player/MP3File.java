/*
 * Reads an mp3 file twice: first to parse its ID3v2 tag, then, after skipping the tag, to scan up
 * to SEARCH_LIMIT bytes for the first frame sync and decode that frame's bit rate. The constructor
 * either fills all three fields or throws, and it only sets bitRate to a value above zero.
 */
package com.welrerio.panguso.mobilemusic.player;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An mp3 file: its ID3v2 tag, the length of its audio data and the bit rate of its first MPEG
 * audio frame, from which callers work out the duration.
 */
public class MP3File {
	/** kbit/s by bit-rate index: MPEG-1 layer I, II, III, then MPEG-2/2.5 layer I, layer II/III */
	private static final int[][] BITRATES = {
			{ 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
			{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };

	/** How far past the tag a frame header is looked for. */
	private static final int SEARCH_LIMIT = 64 * 1024;

	private ID3V2 id3v2;
	private long length;
	private int bitRate;

	public MP3File(String path) throws IOException, MP3Exception {
		File file = new File(path);
		InputStream in = new FileInputStream(file);
		try {
			id3v2 = new ID3V2(in);
		} finally {
			in.close();
		}
		length = file.length() - id3v2.getTagSize();

		in = new FileInputStream(file);
		try {
			// A fresh stream is needed because the tag parser consumed the first one; skip moves
			// the read position to the first byte after the tag.
			in.skip(id3v2.getTagSize());
			int prev = in.read();
			for (int i = 0; i < SEARCH_LIMIT && prev != -1; i++) {
				int b = in.read();
				if (b == -1) {
					break;
				}
				// A sync is 0xFF followed by a byte whose top three bits are set, for example 0xFF
				// 0xFB.
				if (prev == 0xff && (b & 0xe0) == 0xe0) {
					int b2 = in.read();
					int rate = bitRate(b, b2);
					if (rate > 0) {
						bitRate = rate;
						return;
					}
					// On a false sync, b2 becomes the previous byte, so it can itself start a sync
					// with the byte after it.
					b = b2;
				}
				prev = b;
			}
		} finally {
			in.close();
		}
		throw new MP3Exception("no MPEG audio frame in " + path);
	}

	/**
	 * Bits per second of a frame whose header continues with bytes b1 and b2, or 0 if they are
	 * not a valid header.
	 */
	private static int bitRate(int b1, int b2) {
		if (b2 < 0) {
			return 0;
		}
		int version = (b1 >> 3) & 3; // 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5
		int layer = (b1 >> 1) & 3; // 3 = I, 2 = II, 1 = III
		int index = (b2 >> 4) & 0xf;
		// Rejects the reserved version 1, the reserved layer 0, bit-rate indexes 0 (free) and 15
		// (bad), and sampling-rate index 3.
		if (version == 1 || layer == 0 || index == 0 || index == 15 || ((b2 >> 2) & 3) == 3) {
			return 0;
		}
		int row;
		// Example: the bytes 0xFF 0xFB 0x90 give version 3, layer 1 (III), row 3-1 = 2 and index
		// 9, so the result is 128 * 1000 = 128000 bit/s.
		if (version == 3) {
			row = 3 - layer;
		} else {
			row = layer == 3 ? 3 : 4;
		}
		return BITRATES[row][index] * 1000;
	}

	public ID3V2 getId3v2() {
		return id3v2;
	}

	/** Bytes of audio data, the file less its ID3v2 tag. */
	public long getLength() {
		return length;
	}

	/** Bits per second. */
	public int getBitRate() {
		return bitRate;
	}
}
