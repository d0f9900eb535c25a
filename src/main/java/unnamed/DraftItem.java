/*
 * Keeps the user's drafts as one XML file, weibo/draft_list under the app cache directory. toXml
 * writes each draft's time and its CDATA-wrapped text fields. loadDrafts reads the file, and
 * parseDrafts rebuilds items from the same tag names. removeDraft chains these steps: load, filter
 * by time, serialize, then overwrite the file.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class DraftItem {

	public long time = 0;
	public String siteId = "";
	public String text = "";
	public String imgUri = "";
	public String ownerUrl = "";

	@Override
	public final String toString() {
		return "[t:" + time + ",sid:" + siteId + ",sid:" + siteId + ",txt:"
				+ text + ",img:" + imgUri + ",ourl:" + ownerUrl + "]";
	}

	
	/**
	 * For example, a cache dir of "/c" gives "/c/weibo/draft_list"; the separator check avoids
	 * doubling a trailing slash.
	 */
	public static String getDraftListPath(Context pCon) {
		String dir = pCon.getCacheDir().toString();
		if (!dir.endsWith(File.separator)) {
			dir += File.separator;
		}

		StringBuilder path = new StringBuilder(dir);
		path.append("weibo").append(File.separator);
		path.append("draft_list");
		String retPath = path.toString();
		return retPath;
	}
	
	/**
	 * 转截对象为草稿列表XML
	 */
	public static String toXml(ArrayList input) {
		String ret = "";
		if (input != null) {
			StringBuilder xml = new StringBuilder(1024);
			xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			xml.append("<xml>");
			{
				xml.append("<draftlist>");
				for (Iterator i = input.iterator(); i.hasNext();) {
					DraftItem item = (DraftItem) i.next();
					xml.append("<draft>");
					xml.append("<time>").append(Long.toString(item.time)).append("</time>");
					xml.append("<siteid>")
							.append("<![CDATA[").append(item.siteId)
							.append("]]>").append("</siteid>");
					xml.append("<text>").append("<![CDATA[").append(item.text)
							.append("]]>").append("</text>");
					xml.append("<imgUri>").append("<![CDATA[")
							.append(item.imgUri).append("]]>").append("</imgUri>");
					xml.append("<ownerUrl>")
							.append("<![CDATA[").append(item.ownerUrl)
							.append("]]>").append("</ownerUrl>");
					xml.append("</draft>");
				}
				xml.append("</draftlist>");
			}
			xml.append("</xml>");
			ret = xml.toString();
		}
		return ret;
	}

	/**
	 * Returns null for a null buffer, or when no draft element is found. Because exceptions are
	 * caught and logged, a parse error keeps the drafts read before it.
	 */
	private static ArrayList parseDrafts(byte[] pBuf) {
		ArrayList ret = null;
		if (pBuf != null) {
			try {
				XmlParser x = new XmlParser();
				x.setInput(new ByteArrayInputStream(pBuf), null);
				x.next();
				// 2: start tag
				while (2 == x.next()) {
					if ("status".equals(x.getName())) {
						String val = x.nextText();
						Log.d("PanguWeiboDraftItem", "status=" + val);
					} else if ("msg".equals(x.getName())) {
						String val = x.nextText();
						Log.d("PanguWeiboDraftItem", "msg=" + val);
					} else if ("draftlist".equals(x.getName())) {
						while (2 == x.next()) {
							if ("draft".equals(x.getName())) {
								DraftItem item = new DraftItem();
								// Each child element is read as a name and text pair; names it
								// does not know are logged and dropped.
								while (2 == x.next()) {
									String prop = x.getName();
									String val = x.nextText();
									if ((prop != null) && (prop.length() > 0)) {
										if ("time".equals(prop)) {
											// A time that is not numeric becomes 0.
											item.time = StringUtil.parseLongOr(val, 0);
										} else if ("siteid".equals(prop)) {
											item.siteId = val;
										} else if (("text".equals(prop))) {
											item.text = val;
										} else if ("imgUri".equals(prop)) {
											item.imgUri = val;
										} else if ("ownerUrl".equals(prop)) {
											item.ownerUrl = val;
										} else {
											Log.e("PanguWeiboDraftItem",
													" Unsupported value: "
															+ prop + "=" + val);
										}
									}
								}
								Log.d("PanguWeiboDraftItem",
										"item: " + item);
								// Created lazily, so a draft list with no drafts yields null
								// rather than an empty list.
								if (ret == null) {
									ret = new ArrayList(5);
								}
								ret.add(item);

							} else {
								x.skip();
							}
						}
					} else {
						x.skip();
					}
				}
			} catch (Exception e) {
				Log.e("PanguWeiboDraftItem", "[parseXml]", e);
			}
		}
		return ret;
	}
	
	/**
	 * Removes every draft whose time equals the given value. The file is rewritten even when
	 * nothing matched, and is left untouched when it holds no drafts.
	 */
	public static void removeDraft(Context pCon, long time) {
		if (pCon != null) {
			// 从文件缓存中读取草稿列表
			ArrayList drafts = loadDrafts(pCon);
			if (drafts != null && drafts.size() > 0) {
				// 删除某一个草稿
				for (int i = drafts.size() - 1; i >= 0; i--) {
					DraftItem item = (DraftItem) drafts.get(i);
					if (item.time == time) {
						drafts.remove(i);
					}
				}

				// 转换为XML再更新到本地文件
				String draftXml = toXml(drafts);
				byte[] draftBuf = StringUtil.toBytes(draftXml, "UTF-8");
				String draftPath = getDraftListPath(pCon);
				FileStore.writeFile(draftPath, draftBuf);
			}
		}
	}

	/**
	 * Null when the context is null, the read yields null, or parsing finds no drafts.
	 */
	public static ArrayList loadDrafts(Context pCon) {
		ArrayList ret = null;
		if (pCon != null) {
			String path = getDraftListPath(pCon);
			byte[] buf = FileStore.readFile(path);
			if (buf != null) {
				ret = parseDrafts(buf);
			}
		}
		return ret;
	}
}
