/*
 * Data holder whose four public strings are set once by the constructor and read back when the
 * queued request is run.
 */
package unnamed;

import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

/**
 * A site-list request queued while too many are running: first and second category ids, the
 * second category's name and the category type, handed back to loadWebSites in that order.
 */
public final class PendingRequest {
	public String code;
	public String subCode;
	public String flag;
	public String label;

	public PendingRequest(MainContentViewWebHome home, String code, String subCode, String flag, String label) {
		this.code = code;
		this.subCode = subCode;
		this.flag = flag;
		this.label = label;
	}
}
