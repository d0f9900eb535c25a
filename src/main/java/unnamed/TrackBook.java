/*
 * Turns the XML body of a ranking response into a TrackResult whose tracks list holds one
 * TrackBook for each book element that has a contentId. It walks the root's children the same way
 * as SearchBook.parse, but total is only logged and no counts are kept.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * 排行中得到的书籍信息
 * 
 */
public final class TrackBook {
	private static final int XML_START_TAG = 2;

	public String contentId = "";
	public String title = "";
	public String curState = "";
	public String discount = "";
	public String bookType = "";
	/**
	 * Not set by parse, so it stays false on every parsed book.
	 */
	public boolean isFlagged=false;

	/**
	 * Returns null only for null input; on an exception the books read so far are still returned.
	 */
	public static TrackResult parse(byte[] xml) {
		TrackResult t = null;
		if (xml != null) {
			ArrayList booklist = new ArrayList(10);
			try {
				XmlParser parser = new XmlParser();
				parser.setInput(new ByteArrayInputStream(xml), null);
				parser.nextTag();

				while (XML_START_TAG == parser.nextTag()) {
					if ("status".equals(parser.getName())) {
						Log.d("PanguBookTrack", "status=" + parser.nextText());
						continue;
					}
					if ("msg".equals(parser.getName())) {
						Log.d("PanguBookTrack", "msg=" + parser.nextText());
						continue;
					}
					if ("total".equals(parser.getName())) {
						// parseLongOr keeps a malformed total from aborting the parse, unlike the
						// integer parse in SearchBook.
						Log.d("PanguBookTrack", "total=" + StringUtil.parseLongOr(parser.nextText(), 0L));
						continue;
					}
					if ("list".equals(parser.getName())) {
						Log.d("PanguBookTrack", "<list>");
						while (XML_START_TAG == parser.nextTag()) {
							if ("book".equals(parser.getName())) {
								Log.d("PanguBookTrack", "<book>");
								TrackBook b = new TrackBook();
								while (XML_START_TAG == parser.nextTag()) {
									String key = parser.getName();
									String value = parser.nextText();
									if (key != null && key.length() > 0) {
										if ("contentId".equals(key)) {
											b.contentId = value;
											Log.d("PanguBookTrack", "contentId=" + value);
										} else if ("bookMedia".equals(key)) {
											Log.d("PanguBookTrack", "bookMedia=" + value);
										} else if ("cname".equals(key)) {
											b.title = value;
											Log.d("PanguBookTrack", "cname=" + value);
										} else if ("curState".equals(key)) {
											b.curState = value;
											Log.d("PanguBookTrack", "curState=" + value);
										} else if ("discount".equals(key)) {
											b.discount = value;
											Log.d("PanguBookTrack", "discount=" + value);
										} else if ("bookType".equals(key)) {
											b.bookType = value;
											Log.d("PanguBookTrack", "bookType=" + value);
										} else {
											Log.e("PanguBookTrack", " Unsupported value: " + key
													+ "=" + value);
										}
									}
								}
								// Books with a null or empty contentId are left out.
								if (b.contentId != null && !b.contentId.equals("")) {
									booklist.add(b);
								}
								Log.d("PanguBookTrack", "</book>");
								continue;
							}
							parser.skipSubTree();
						}
						Log.d("PanguBookTrack", "</list>");
						continue;
					}
					// Unknown top-level children are skipped together with their contents.
					parser.skipSubTree();
				}
			} catch (Exception e) {
				Log.e("PanguBookTrack", "[parseXml]", e);
			}
			t = new TrackResult();
			t.tracks = booklist;
			Log.d("PanguBookTrack", "trackList count: " + booklist.size());

		}
		return t;
	}

}
