// Stand-in for Google sign-in (no sign-in service here). This device has no Google account, so it
// starts signed out; only a test's own call to setLastSignedInAccount signs an account in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
	private static GoogleSignInAccount lastSignedInAccount;

	private GoogleSignIn() {
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		// Ignores context; only tests set this account.
		return lastSignedInAccount;
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	/** For tests only: signs the account in, or out with null. */
	public static void setLastSignedInAccount(GoogleSignInAccount account) {
		lastSignedInAccount = account;
	}
}
