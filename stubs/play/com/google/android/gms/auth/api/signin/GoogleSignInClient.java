// Stand-in for Google sign-in's client: silent sign-in succeeds only with an account already
// signed in, and the interactive sign-in is an intent that nothing here answers.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
		return account != null ? Task.forResult(account) : Task.forException(new Exception("Sign in required"));
	}

	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
	}
}
