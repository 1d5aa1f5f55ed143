// Stand-in for Google sign-in's account (no Google account on this device).
package com.google.android.gms.auth.api.signin;

/**
 * Has no getters, unlike the real account.
 */
public class GoogleSignInAccount {
}
