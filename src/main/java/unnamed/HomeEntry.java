/*
 * Plain data holder for one site entry whose string fields start empty rather than null and whose
 * position defaults to 0.
 */
package unnamed;

/**
 * One site of a web-home site list (WebSiteVO): web page url, wap page url, name, phones, address
 * and icon; the list is kept sorted by position.
 */
public final class HomeEntry {
	public String url = "";
	public String link = "";
	public String title = "";
	public String phones = "";
	public String extraPhones = "";
	public String address = "";
	public String iconUrl = "";
	public int position = 0;
}
