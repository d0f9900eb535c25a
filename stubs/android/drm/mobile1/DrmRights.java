/*
 * Stand-in for android.drm.mobile1.DrmRights (hidden OMA DRM v1 API of early Android): the
 * rights the device's DRM store holds for one content, as a constraint per permission
 * (0x1 = play). A permission the rights do not grant has no constraint.
 */
package android.drm.mobile1;

import java.util.HashMap;
import java.util.Map;

public class DrmRights {

	public static final int DRM_PERMISSION_PLAY = 0x1;

	private final String contentId;
	private final Map<Integer, DrmConstraintInfo> constraints = new HashMap<Integer, DrmConstraintInfo>();

	public DrmRights(String contentId) {
		this.contentId = contentId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setConstraint(int permission, DrmConstraintInfo info) {
		constraints.put(permission, info);
	}

	public DrmConstraintInfo getConstraint(int permission) {
		return constraints.get(permission);
	}
}
