/*
 * Reads a bitmap whose one-pixel border marks nine-patch regions and produces the inner content
 * bitmap plus a serialized chunk byte array. Call buildChunk before reading content or chunkData.
 * Every failure path returns false before either field is assigned. Runs on the top and left
 * borders give stretch ranges, kept as start-inclusive, end-exclusive pairs in content
 * coordinates. Runs on the bottom and right borders give padding, which defaults to the first
 * stretch range when those borders are unmarked.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Arrays;

public final class NinePatchChunkBuilder
{
	private Bitmap source = null;
	public Bitmap content = null;
	public byte[] chunkData = null;

	public NinePatchChunkBuilder(Bitmap bmp)
	{
		super();
		source = bmp;
	}

	/**
	 * Writes value in little-endian order; 0x01020304 becomes bytes 04 03 02 01.
	 */
	private static void writeIntLE(byte[] to, int offset, int value)
	{
		to[offset] = (byte) (0x000000FF & value);
		to[offset + 1] = (byte) ((0x0000FF00 & value) >> 8);
		to[offset + 2] = (byte) ((0x00FF0000 & value) >> 16);
		to[offset + 3] = (byte) ((0xFF000000 & value) >> 24);
	}

	/**
	 * With a transparent frame, only fully opaque pixels count as markers. With a white frame,
	 * only pixels whose RGB is exactly black count, whatever their alpha.
	 */
	private static boolean isBorderPixel(int rgb24, boolean bTransparent)
	{
		int alpha = 0xFF000000 & rgb24;
		return bTransparent ? (0 == alpha ? false : 0xFF000000 == alpha)
				: (0x00FFFFFF & rgb24) == 0xFFFFFF ? false
						: (0x00FFFFFF & rgb24) == 0;
	}

	public boolean buildChunk()
	{
		if (source == null)
		{
			Log.e("NinePatchCalculator", "m_bmp is null");
			return false;
		}

		// Each marked run takes two slots: a start and an end.
		int[] leftMarkers = new int[100];
		int[] topMarkers = new int[100];

		int rgb24;
		int l, t, k, w = source.getWidth(), h = source.getHeight();
		int paddingLeft, paddingRight, paddingTop, paddingBottom;

		byte colorNum;
		int[] colors;

		byte topMarkersNum = 0;
		byte leftMarkersNum = 0;

		boolean bTransparent = false;
		boolean bPixelBorder = false;

		l = t = -1;
		paddingLeft = paddingRight = paddingTop = paddingBottom = -1;
		colorNum = 0;

		rgb24 = source.getPixel(0, 0);
		// The corner pixel decides whether the frame is transparent or white.
		bTransparent = 0 == (rgb24 & 0xFF000000);

		if (w < 3 || h < 3)
		{
			Log.e("NinePatchCalculator",
					"Image must be at least 3x3 (1x1 without frame) ");
			return false;
		}

		// An opaque frame must be exactly opaque white, 0xFFFFFFFF.
		if (!(bTransparent || 0xFFFFFFFF == rgb24))
		{
			Log
					.e("NinePatchCalculator",
							"Must has one-pixel frame that is either transparent or white");
			return false;
		}

		// Look for top border markers
		k = l = 0;
		bPixelBorder = false;
		// l acts as a state: 0 means no run yet, 1 means inside a run, 2 means after a run.
		// Entering a run writes start x-1 and a provisional end w-2, so a run that reaches the
		// border's end still closes. Example: w=10 with markers at x=3..5 stores start 2, and x=6
		// replaces the end with 5.
		for (int x = 1; x < w - 1; x++)
		{
			bPixelBorder = isBorderPixel(source.getPixel(x, 0), bTransparent);

			if (bPixelBorder)
			{
				if (0 == l || 2 == l)
				{
					topMarkers[k] = x - 1;
					topMarkers[k + 1] = w - 2;
					topMarkersNum += 2;
					l = 1;
				}
			}
			else
			{
				if (1 == l)
				{
					topMarkers[k + 1] = x - 1;
					k += 2;
					l = 2;
				}
			}
		}

		if (topMarkersNum <= 0)
		{
			Log.e("NinePatchCalculator", "No top markers");
			return false;
		}

		// Look for left border markers
		k = t = 0;
		bPixelBorder = false;
		// The same state machine as the top border, with t as the state and content rows in place
		// of columns.
		for (int y = 1; y < h - 1; y++)
		{
			bPixelBorder = isBorderPixel(source.getPixel(0, y), bTransparent);
			if (bPixelBorder)
			{
				if (0 == t || 2 == t)
				{
					leftMarkers[k] = y - 1;
					leftMarkers[k + 1] = h - 2;
					leftMarkersNum += 2;
					t = 1;
				}
			}
			else
			{
				if (1 == t)
				{
					leftMarkers[k + 1] = y - 1;
					k += 2;
					t = 2;
				}
			}
		}

		if (leftMarkersNum <= 0)
		{
			Log.e("NinePatchCalculator", "No left markers");
			return false;
		}

		// Horizontal padding from the bottom border
		bPixelBorder = false;
		k = 0;
		// paddingLeft is set only at the first marked pixel. paddingRight is recomputed when each
		// run closes, so the last closed run wins, and it stays 0 if a run reaches the end.
		// Example: w=10 with markers at x=2..7 gives paddingLeft 1, then at x=8 paddingRight =
		// 10-2-7 = 1.
		for (int x = 1; x < w - 1; x++)
		{
			bPixelBorder = isBorderPixel(source.getPixel(x, h - 1),
					bTransparent);
			if (bPixelBorder)
			{
				if (0 == k || 2 == k)
				{
					if (paddingLeft < 0)
					{
						paddingLeft = x - 1;
						paddingRight = 0;
					}
					k = 1;
				}
			}
			else
			{
				if (1 == k)
				{
					l = x - 1;
					paddingRight = w - 2 - l;
					k = 2;
				}
			}
		}

		if (paddingLeft < 0)
		{
			paddingLeft = topMarkers[0]; // default to the first top marker
			paddingRight = w - 2 - topMarkers[1];// default
		}

		// Vertical padding from the right border
		bPixelBorder = false;
		k = 0;
		// Vertical counterpart of the bottom-border scan, giving paddingTop and paddingBottom from
		// the right column.
		for (int y = 1; y < h - 1; y++)
		{
			bPixelBorder = isBorderPixel(source.getPixel(w - 1, y),
					bTransparent);

			if (bPixelBorder)
			{
				if (0 == k || 2 == k)
				{
					if (paddingTop < 0)
					{
						paddingTop = y - 1;
						paddingBottom = 0;
					}
					k = 1;
				}
			}
			else
			{
				if (1 == k)
				{
					t = y - 1;
					paddingBottom = h - 2 - t;
					k = 2;
				}
			}
		}

		if (paddingTop < 0)
		{
			paddingTop = leftMarkers[0];
			paddingBottom = h - 2 - leftMarkers[1];
		}

		// Make chunk content
		this.content = Bitmap.createBitmap(source, 1, 1, w - 2, h - 2);

		// Count the regions along each axis
		int xRegions = topMarkersNum + 1;
		// n markers split an axis into n+1 regions, one fewer when the first stretch starts at 0.
		// Example: one range 2..5 gives 3 columns, and the range 0..5 gives 2.
		if (topMarkers[0] == 0)
			xRegions--;
		if (topMarkers[topMarkersNum - 1] == w)
			xRegions--;

		int yRegions = leftMarkersNum + 1;
		if (leftMarkers[0] == 0)
			yRegions--;
		if (leftMarkers[leftMarkersNum - 1] == h)
			yRegions--;

		colorNum = (byte) (xRegions * yRegions);
		colors = new int[colorNum];
		// Each region's color entry is written as 1.
		Arrays.fill(colors, 1);

		// Header and paddings take 32 bytes, followed by the markers and colors
		chunkData = new byte[4 * topMarkersNum + 4 + 4 * leftMarkersNum + 16
				+ 4 * colorNum + 12];

		Arrays.fill(chunkData, (byte) 0);
		// Byte 0 is 1 and bytes 1 to 3 hold the counts. Bytes 4 to 11 stay zero, and the paddings
		// occupy offsets 12, 16, 20 and 24.
		chunkData[0] = 1;
		chunkData[1] = topMarkersNum;
		chunkData[2] = leftMarkersNum;
		chunkData[3] = colorNum;

		writeIntLE(chunkData, 8 + 4, paddingLeft);
		writeIntLE(chunkData, 8 + 4 + 4, paddingRight);
		writeIntLE(chunkData, 8 + 4 + 4 + 4, paddingTop);
		writeIntLE(chunkData, 8 + 4 + 4 + 4 + 4, paddingBottom);

		// Marker and color data start at offset 32, right after the last padding field.
		l = 0 + 1 + 1 + 1 + 1 + 8 + 4 + 4 + 4 + 4 + 4;

		for (k = 0; k < topMarkersNum; k++)
		{
			writeIntLE(chunkData, l, topMarkers[k]);
			l += 4;
		}

		for (k = 0; k < leftMarkersNum; k++)
		{
			writeIntLE(chunkData, l, leftMarkers[k]);
			l += 4;
		}

		for (k = 0; k < colors.length; k++)
		{
			writeIntLE(chunkData, l, colors[k]);
			l += 4;
		}

		return true;
	}
}
