/*
 * Stand-in for android.drm.mobile1.DrmException, the error of the device's OMA DRM v1 store (a
 * hidden API of early Android that no current SDK has). Thrown when rights cannot be installed.
 */
package android.drm.mobile1;

public class DrmException extends Exception {

	private static final long serialVersionUID = 1L;

	public DrmException(String message) {
		super(message);
	}
}
