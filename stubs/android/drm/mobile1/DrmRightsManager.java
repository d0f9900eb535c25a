/*
 * Stand-in for the device's OMA DRM v1 rights store (android.drm.mobile1.DrmRightsManager, a
 * hidden API of early Android that no current SDK has). It keeps, per content id, the rights it is
 * given and holds none of its own; only the licence server's answer can put rights here.
 */
package android.drm.mobile1;

import java.util.HashMap;
import java.util.Map;

public class DrmRightsManager {

	private static DrmRightsManager instance;

	private final Map<String, DrmRights> rights = new HashMap<String, DrmRights>();

	public static synchronized DrmRightsManager getInstance() {
		if (instance == null) {
			instance = new DrmRightsManager();
		}
		return instance;
	}

	public synchronized DrmRights installRights(DrmRights r) throws DrmException {
		if (r == null || r.getContentId() == null) {
			throw new DrmException("rights without content id");
		}
		rights.put(r.getContentId(), r);
		return r;
	}

	public synchronized DrmRights queryRights(String contentId) {
		return rights.get(contentId);
	}

	public synchronized void deleteRights(DrmRights r) {
		if (r != null) {
			rights.remove(r.getContentId());
		}
	}
}
