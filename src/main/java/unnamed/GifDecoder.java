/*
 * Decodes a GIF stream into full-size RGB_565 bitmaps, one per frame, along with each frame's
 * delay and the Netscape loop count. read parses the header and global colour table, then
 * readContents dispatches on block introducers. Control extensions set delay, disposal and
 * transparency for the next image, and readImage LZW-decodes that image and composes it over the
 * previous canvas. All helpers share the stream, the block buffer and the status field, and a
 * non-zero status stops every reading loop.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

public final class GifDecoder {
	private InputStream inStream;
	/**
	 * 0 means no error, 1 means a format or read error, and 2 means a null input stream; isError
	 * tests this field.
	 */
	private int status;
	private int width;
	private int height;

	// global color table used
	private boolean globalColorTableFlag;
	// size of global color table
	private int globalColorTableSize;
	// global color table
	private int[] globalColorTable;
	// size of local color table
	private int localColorTableSize;
	// local color table
	private int[] localColorTable;
	// active color table
	private int[] activeColorTable;
	// background color index
	private int bgIndex;
	// background color
	private int bgColor;
	// previous bg color
	private int lastBgColor;
	// local color table flag
	private boolean localColorTableFlag;
	private boolean interlace;
	// Netscape iteration count
	private int loopCount = 1;
	// Frame location and size
	private int frameX;
	private int frameY;
	private int frameWidth;
	private int frameHeight;
	private byte[] pixels;
	private Vector frames;
	private int frameCount;
	private int lastX;
	private int lastY;
	private int lastWidth;
	private int lastHeight;
	private Bitmap currentImage;
	private Bitmap lastImage;
	private int currentFrame = 0;
	private byte[] block = new byte[256];
	private int blockSize = 0;
	/**
	 * Disposal method of the frame being read and of the previous frame. readImage uses
	 * lastDispose to decide how to start the next canvas.
	 */
	private int dispose = 0;
	private int lastDispose = 0;
	private boolean transparency = false;
	private int delay = 0;
	private int transparentIndex;
	/**
	 * LZW string table: code n stands for the string of code prefix[n] followed by the byte
	 * suffix[n]. pixelStack collects a string's bytes in reverse order. All three are sized for
	 * 4096 codes and reused across frames.
	 */
	private short prefix[];
	private byte suffix[];
	private byte[] pixelStack;

	/**
	 * Reads GIF file from stream
	 * 
	 * @param is
	 *            containing GIF file.
	 * @return status, 0 if no error
	 */
	public final int read(InputStream is) {
		// Resetting status, frames and colour tables lets one decoder read several streams in
		// turn.
		status = 0; // clear error status
		frameCount = 0;
		frames = new Vector();
		globalColorTable = null;
		localColorTable = null;
		if (is != null) {
			inStream = is;
			readHeader();
			if (!isError()) {
				readContents();
				if (frameCount < 0) {
					status = 1;
				}
			}
		} else {
			status = 2;
		}
		try {
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Gets display duration for specified frame.
	 * 
	 * @param frameIdx
	 *            int index of frame
	 * @return delay in milliseconds, or -1 if the index is out of range
	 */
	public final int getDelay(int frameIdx) {
		delay = -1;
		if ((frameIdx >= 0) && (frameIdx < frameCount)) {
			delay = ((GifFrame) frames.elementAt(frameIdx)).delay;
		}
		return delay;
	}

	/**
	 * Gets the index of the current frame.
	 * 
	 * @return current frame index
	 */
	public final int getCurrentFrame() {
		return currentFrame;
	}

	/**
	 * Gets the image of the specified frame.
	 * 
	 * @return frame image, or null if the index is out of range.
	 */
	public final Bitmap getFrame(int index) {
		Bitmap image = null;
		if ((index >= 0) && (index < frameCount)) {
			image = ((GifFrame) frames.elementAt(index)).image;
		}
		return image;
	}

	public final Bitmap nextFrame() {
		// Wraps to frame 0 after the last frame, so repeated calls cycle. Because it increments
		// first, the first call returns frame 1 when there is more than one frame.
		currentFrame++;
		if (currentFrame > frames.size() - 1) {
			currentFrame = 0;
		}
		GifFrame gff = (GifFrame) frames.elementAt(currentFrame);
		return gff.image;
	}

	/**
	 * Gets the "Netscape" iteration count, if any.
	 * 
	 * @return iteration count if one was specified, else 1.
	 */
	public final int getLoopCount() {
		return loopCount;
	}

	private int[] readColorTable(int ncolors) {
		// Reads three bytes per colour and packs them as opaque ARGB; for example, red 255, green
		// 0, blue 0 becomes 0xFFFF0000. A short read sets status 1 and returns null.
		int nBytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nBytes];
		int n = 0;
		try {
			int count = 0;
			while (n < nBytes) {
				count = inStream.read(c, n, nBytes - n);
				if (count == -1) {
					break;
				}
				n += count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (n < nBytes) {
			status = 1;
		} else {
			tab = new int[256]; // max size to avoid bounds checks
			for (int i = 0, j = 0; i < ncolors;) {
				int r = c[j++] & 0xFF;
				int g = c[j++] & 0xFF;
				int b = c[j++] & 0xFF;
				tab[i++] = 0xFF000000 | (r << 16) | (g << 8) | b;
			}
		}
		return tab;
	}

	/**
	 * Decodes LZW image data into pixel array.
	 */
	private void decodeImageData() {
		int NullCode = -1;
		int npix = frameWidth * frameHeight;
		int available, clear, code_mask, code_size, end_of_information, in_code, old_code, bits, code, count, i, datum, data_size, first, top, bi, pi;

		if ((pixels == null) || (pixels.length < npix)) {
			pixels = new byte[npix];
		}
		if (prefix == null) {
			prefix = new short[4096];
		}
		if (suffix == null) {
			suffix = new byte[4096];
		}
		if (pixelStack == null) {
			pixelStack = new byte[4097];
		}

		// Initialize GIF data stream decoder.

		// Bits per pixel
		data_size = readByte();
		// Above 11, clear would reach 4096 and overrun the 4096-entry tables.
		if (data_size < 0 || data_size > 11) {
			status = 1;
			return;
		}
		// Example for 8-bit data: clear is 256, end is 257, the first free code is 258, and codes
		// start 9 bits wide with mask 511.
		clear = 1 << data_size;
		end_of_information = clear + 1;
		available = clear + 2;
		old_code = NullCode;
		code_size = data_size + 1;
		code_mask = (1 << code_size) - 1;
		for (code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		// Decode GIF pixel stream.
		datum = bits = count = first = top = pi = bi = 0;
		// Each pass either loads a byte of bits, decodes one code onto pixelStack, or pops one
		// pixel. Decoding stops after npix pixels, when data runs out, at the end code, or when a
		// code lies beyond the next free one.
		for (i = 0; i < npix;) {
			if (top == 0) {
				if (bits < code_size) {
					// Load bytes until there are enough bits for a code.
					if (count == 0) {
						// Read a new data block.
						count = readBlock();
						if (count <= 0) {
							break;
						}
						bi = 0;
					}
					datum += (block[bi] & 0xFF) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}

				// Get the next code.
				code = datum & code_mask;
				datum >>= code_size;
				bits -= code_size;

				// Interpret the code
				if ((code > available) || (code == end_of_information)) {
					break;
				}
				if (code == clear) {
					// Reset decoder.
					code_size = data_size + 1;
					code_mask = (1 << code_size) - 1;
					available = clear + 2;
					old_code = NullCode;
					continue;
				}
				if (old_code == NullCode) {
					pixelStack[top++] = suffix[code];
					old_code = code;
					first = code;
					continue;
				}
				in_code = code;
				// A code not yet in the table: its string is the previous string plus that
				// string's own first byte.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = old_code;
				}
				// Walks the prefix chain down to a root code, pushing suffix bytes in reverse
				// order. The root's byte becomes first.
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;

				// Add a new string to the string table,
				if (available >= 4096) {
					break;
				}
				pixelStack[top++] = (byte) first;
				prefix[available] = (short) old_code;
				suffix[available] = (byte) first;
				available++;
				// The code width grows when the next free code no longer fits. At 9 bits, when
				// available reaches 512, the size becomes 10 and the mask becomes 511 + 512 =
				// 1023.
				if (((available & code_mask) == 0) && (available < 4096)) {
					code_size++;
					code_mask += available;
				}
				old_code = in_code;
			}

			// Pop a pixel off the pixel stack.
			top--;
			pixels[pi++] = pixelStack[top];
			i++;
		}

		for (i = pi; i < npix; i++) {
			pixels[i] = 0; // clear missing pixels
		}
	}

	public final boolean isError() {
		return status != 0;
	}

	/**
	 * Reads Graphics Control Extension values
	 */
	private void readGraphicControlExt() {
		// Block size
		readByte();
		int packed = readByte();
		// Disposal method
		dispose = (packed & 0x1c) >> 2;
		if (dispose == 0) {
			dispose = 1;
		}
		// Transparency flag
		transparency = (packed & 1) != 0;
		// The field is in hundredths of a second, and multiplying by 10 gives milliseconds, so 5
		// becomes 50.
		delay = readShort() * 10;
		// Transparent color index
		transparentIndex = readByte();
		// Block terminator
		readByte();
	}

	/**
	 * Reads GIF file header information.
	 */
	private void readHeader() {
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}
		if (!id.startsWith("GIF")) {
			status = 1;
			return;
		}
		readLSD();
		// The product is computed as a long, so a canvas size that overflows int is rejected
		// before any buffer is sized from it.
		if (width < 0 || height < 0 || (long) width * height > Integer.MAX_VALUE) {
			status = 1;
			return;
		}
		if (globalColorTableFlag && !isError()) {
			globalColorTable = readColorTable(globalColorTableSize);
			if (globalColorTable != null && bgIndex >= 0 && bgIndex < globalColorTable.length) {
				bgColor = globalColorTable[bgIndex];
			}
		}
	}

	/**
	 * Reads GIF file content blocks
	 */
	private void readContents() {
		boolean done = false;
		while (!(done || isError())) {
			// An unknown introducer sets status 1. End of stream reads as -1 and also lands in the
			// default branch.
			int code = readByte();
			switch (code) {
			case 0x2C: // image separator
				readImage();
				break;
			case 0x21: // extension
				code = readByte();
				switch (code) {
				case 0xf9: // graphics control extension
					readGraphicControlExt();
					break;
				case 0xff: // application extension
					readBlock();
					String app = "";
					for (int i = 0; i < 11; i++) {
						app += (char) block[i];
					}
					if (app.equals("NETSCAPE2.0")) {
						readNetscapeExt();
					} else
						skipBlock(); // don't care
					break;
				default: // uninteresting extension
					skipBlock();
				}
				break;
			case 0x3b: // terminator
				done = true;
				break;
			case 0x00: // bad byte, but keep going and see what happens
				break;
			default:
				status = 1;
			}
		}
	}

	/**
	 * Reads Logical Screen Descriptor
	 */
	private void readLSD() {

		// logical screen size
		width = readShort();
		height = readShort();
		// packed fields
		int packed = readByte();
		// global color table used
		globalColorTableFlag = (packed & 0x80) != 0;
		// size of global color table
		globalColorTableSize = 2 << (packed & 7);
		// background color index
		bgIndex = readByte();
		// pixel aspect ratio
		readByte();
	}

	/**
	 * Reads Netscape extenstion to obtain iteration count
	 */
	private void readNetscapeExt() {
		do {
			readBlock();
			// Sub-block id 1 carries the loop count as a little-endian 16-bit value; for example,
			// bytes 0x0A 0x00 give 10.
			if (block[0] == 1) {
				// loop count sub-block
				int b1 = ((int) block[1]) & 0xff;
				int b2 = ((int) block[2]) & 0xff;
				loopCount = b2 << 8 | b1;
			}
		} while ((blockSize > 0) && !isError());
	}

	/**
	 * Reads next frame image
	 */
	private void readImage() {
		// (sub)image position & size
		frameX = readShort();
		frameY = readShort();
		frameWidth = readShort();
		frameHeight = readShort();

		// packed fields
		int packed = readByte();
		// local color table flag
		localColorTableFlag = (packed & 0x80) != 0;
		// interlace flag
		interlace = (packed & 0x40) != 0;
		// local color table size
		localColorTableSize = 2 << (packed & 7);

		if (localColorTableFlag) {
			localColorTable = readColorTable(localColorTableSize);
			activeColorTable = localColorTable;
		} else {
			activeColorTable = globalColorTable;
			// Without a local table, the background becomes 0 when the background index is also
			// the transparent index.
			if (bgIndex == transparentIndex) {
				bgColor = 0;
			}
		}
		if (activeColorTable == null || width <= 0 || height <= 0 || frameX < 0 || frameY < 0
				|| frameWidth < 0 || frameHeight < 0
				|| (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
			status = 1;
		}
		if (isError()) {
			return;
		}

		// The transparent entry is set to 0 for this frame so the copy loop skips it. File colours
		// all carry 0xFF alpha, so only that entry and unused slots are 0. The original value is
		// restored afterwards.
		boolean useTransparency = transparency && transparentIndex >= 0
				&& transparentIndex < activeColorTable.length;
		int save = 0;
		if (useTransparency) {
			save = activeColorTable[transparentIndex];
			activeColorTable[transparentIndex] = 0;
		}

		decodeImageData(); // decode pixel data
		skipBlock();

		if (isError()) {
			return;
		}

		frameCount++;

		// create new image to receive frame data
		currentImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		int[] dest = new int[width * height];
		// fill in starting image contents based on last image's dispose code
		if (lastDispose > 0) {
			if (lastDispose == 3) {
				// use image before last
				int n = frameCount - 2;
				if (n > 0) {
					lastImage = getFrame(n - 1);
				} else {
					lastImage = null;
				}
			}

			if (lastImage != null) {
				lastImage.getPixels(dest, 0, width, 0, 0, width, height);

				// copy pixels
				if (lastDispose == 2) {
					// fill last image rect area with background color
					int c = 0;
					// The cleared rectangle takes the previous background, or 0 if the current
					// frame is transparent, and is clipped to the canvas.
					if (!transparency) {
						c = lastBgColor;
					}

					for (int i = 0; i < lastHeight; i++) {
						int y = lastY + i;
						if (y >= height) {
							break;
						}
						if (lastX >= width) {
							break;
						}
						int k = y * width + lastX;
						int end = k + lastWidth;
						if (end > (y + 1) * width) {
							end = (y + 1) * width;
						}
						for (; k < end; k++) {
							dest[k] = c;
						}
					}
				}
			}
		}

		// copy each source line to the appropriate place in the destination
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < frameHeight; i++) {
			int line = i;
			if (interlace) {
				if (iline >= frameHeight) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
						break;
					default:
						break;
					}
				}
				line = iline;
				iline += inc;
			}
			line += frameY;
			if (line < height) {
				// start of line in dest
				int k = line * width;
				// start of frame data in dest line
				int dx = k + frameX;
				// end of frame data in dest line
				int dlim = dx + frameWidth;
				// clip to end of dest line
				if ((k + width) < dlim) {
					dlim = k + width;
				}
				// start of line in source
				int sx = i * frameWidth;
				while (dx < dlim) {
					// map color and insert in destination
					int index = ((int) pixels[sx++]) & 0xff;
					int c = activeColorTable[index];
					if (c != 0) {
						dest[dx] = c;
					}
					dx++;
				}
			}
		}
		currentImage = Bitmap.createBitmap(dest, width, height, Bitmap.Config.RGB_565);
		frames.addElement(new GifFrame(currentImage, delay));
		if (useTransparency) {
			activeColorTable[transparentIndex] = save;
		}
		// Geometry, disposal and background are kept for the next frame's disposal step. Control
		// values are reset, so a frame without its own extension gets delay 0 and no transparency.
		lastDispose = dispose;
		lastX = frameX;
		lastY = frameY;
		lastWidth = frameWidth;
		lastHeight = frameHeight;
		lastImage = currentImage;
		lastBgColor = bgColor;
		// reset for next frame
		dispose = 0;
		transparency = false;
		delay = 0;
		localColorTable = null;
	}

	/**
	 * Reads next 8-bit value, dealing with EOF
	 */
	private int readByte() {
		// Returns -1 at end of stream without setting status; only an exception marks an error.
		int curByte = 0;
		try {
			curByte = inStream.read();
		} catch (Exception e) {
			status = 1;
		}
		return curByte;
	}

	/**
	 * Reads next variable length block from input.
	 * 
	 * @return number of bytes stored in "buffer"
	 */
	private int readBlock() {
		// Block size in bytes
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					count = inStream.read(block, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (n < blockSize) {
				status = 1;
			}
		}
		return n;
	}

	/**
	 * Reads next 16-bit value, LSB first
	 */
	private int readShort() {
		// read 16-bit value, LSB first
		return readByte() | (readByte() << 8);
	}

	/**
	 * Skips variable length blocks up to and including next zero length block.
	 */
	private void skipBlock() {
		do {
			readBlock();
		} while ((blockSize > 0) && !isError());
	}
}
