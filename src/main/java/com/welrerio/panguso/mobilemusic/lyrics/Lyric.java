/*
 * The constructor splits the text into lines, strips the leading bracket tags from each, and
 * records one time-and-text pair per time tag. The pairs are sorted by time and the offset is
 * subtracted. seekByTime sets the index that getCurrent and getNext read, so a new position needs
 * a seek before reading.
 */
package com.welrerio.panguso.mobilemusic.lyrics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A lyric in LRC form: lines such as "[01:02.50]text", where one line may carry several time
 * tags and "[offset:+500]" moves every line by the given milliseconds. Lines without a time tag
 * are left out. The current line is the last one whose time has come, the first line before
 * that.
 */
public class Lyric {
	private List times = new ArrayList();
	private List texts = new ArrayList();
	private int current = 0;

	public Lyric(byte[] data, String charset) throws UnsupportedEncodingException {
		String[] lines = new String(data, charset).split("\r\n|\r|\n");
		// Pairs of Integer time and String text, one per time tag, so a line with two tags appears
		// twice.
		final List entries = new ArrayList();
		int offset = 0;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			List lineTimes = new ArrayList();
			// Tags are read only at the start of the line; the text after the last leading tag is
			// the line's text.
			while (line.startsWith("[") && line.indexOf(']') > 0) {
				String tag = line.substring(1, line.indexOf(']'));
				line = line.substring(line.indexOf(']') + 1);
				try {
					if (tag.toLowerCase().startsWith("offset:")) {
						// The last offset tag in the file wins and applies to every line, even
						// lines before it; the plus sign is removed for parseInt.
						offset = Integer.parseInt(tag.substring(7).trim().replace("+", ""));
					} else {
						lineTimes.add(Integer.valueOf(parseTime(tag)));
					}
				} catch (ParseException e) {
					// a tag such as [ti:Title] or [ar:Artist]
				} catch (NumberFormatException e) {
				}
			}
			for (int j = 0; j < lineTimes.size(); j++) {
				entries.add(new Object[] { lineTimes.get(j), line });
			}
		}
		// Collections.sort is stable, so equal times keep their file order.
		Collections.sort(entries, new Comparator() {
			public int compare(Object a, Object b) {
				return ((Integer) ((Object[]) a)[0]).compareTo((Integer) ((Object[]) b)[0]);
			}
		});
		for (int i = 0; i < entries.size(); i++) {
			Object[] entry = (Object[]) entries.get(i);
			// For example, [00:10.00] with [offset:+500] is stored as 9500.
			times.add(Integer.valueOf(((Integer) entry[0]).intValue() - offset));
			texts.add(entry[1]);
		}
	}

	/**
	 * Milliseconds of a time tag "mm:ss", "mm:ss.xx" or "mm:ss:xx".
	 */
	private static int parseTime(String tag) throws ParseException {
		String[] parts = tag.trim().split("[:.]");
		if (parts.length < 2 || parts.length > 3) {
			throw new ParseException("not a time tag: " + tag);
		}
		try {
			int ms = Integer.parseInt(parts[0]) * 60000 + Integer.parseInt(parts[1]) * 1000;
			if (parts.length == 3) {
				// The fraction is padded or cut to three digits: "5" gives 500 ms, "50" gives 500
				// and "123" gives 123, so "01:02.50" gives 60000+2000+500 = 62500.
				String fraction = (parts[2] + "00").substring(0, 3);
				ms += Integer.parseInt(fraction);
			}
			return ms;
		} catch (NumberFormatException e) {
			throw new ParseException("not a time tag: " + tag);
		}
	}

	/**
	 * Makes the line sung at the given millisecond the current one.
	 */
	public void seekByTime(int time) {
		current = 0;
		// Times are sorted, so the scan stops at the first later line; before the first time,
		// current stays 0.
		for (int i = 0; i < times.size(); i++) {
			if (((Integer) times.get(i)).intValue() <= time) {
				current = i;
			} else {
				break;
			}
		}
	}

	/** The current line, or null for a lyric without lines. */
	public String getCurrent() {
		return current < texts.size() ? (String) texts.get(current) : null;
	}

	/** The line after the current one, or null at the last line. */
	public String getNext() {
		return current + 1 < texts.size() ? (String) texts.get(current + 1) : null;
	}
}
