// Stand-in for Google sign-in (Play services, not served by any registry here): a signed-in account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

	private final String mDisplayName;

	GoogleSignInAccount(String displayName) {
		mDisplayName = displayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
