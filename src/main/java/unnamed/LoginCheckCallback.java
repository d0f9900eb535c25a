/*
 * Holds a context and a prepared intent, and starts that intent from the context only when a login
 * check reports success.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Runs after a login check: starts the prepared intent once the user is logged in, and does nothing
 * when the login failed or was cancelled.
 */
public final class LoginCheckCallback extends UserInfoCallback {
	private Context context;
	private Intent intent;

	public LoginCheckCallback(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	@Override
	public final void onResult(boolean success, String msg) {
		if (success) {
			context.startActivity(intent);
		}
	}
}
