/*
 * Handles the reply of the phone detection request for a UserInfoManager. On HTTP 200 with a
 * non-empty body it parses the phone number and saves it through the owner's content resolver.
 */
package unnamed;

import android.util.Log;

/**
 * Result of the detect_phone request: a phone number found in the reply is stored together with
 * the current IMSI, so checkPhoneDetection asks again only when the SIM changes.
 */
final class PhoneDetectCallback extends FetchCallback {
	private UserInfoManager owner;

	PhoneDetectCallback(UserInfoManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(int http, String url, String mime, byte[] data, Object cookie) {
		Log.d("UserInfoHandler", "detect phone return. http: " + http);
		if (200 == http && data != null && data.length > 0) {
			String phone = UserInfo.parsePhoneStatus(data);
			if (phone != null && phone.length() > 0) {
				String imsi = AppUtils.getSubscriberId(owner.context);  // null without a SIM
				// An absent IMSI is stored as an empty string instead of null.
				UserInfo.saveAutoDetectedPhone(owner.context.getContentResolver(), phone,
						imsi == null ? "" : imsi);
			}
		}
	}
}
