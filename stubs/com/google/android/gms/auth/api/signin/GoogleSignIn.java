// Stand-in for Google sign-in (Play services, not served by any registry here): the account
// signed in on this device. A run may set its name to play as another device.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {

	public static String sDeviceAccountName = "Player";

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		// This never gives null, unlike Play services, which give null when nobody has signed in.
		return new GoogleSignInAccount(sDeviceAccountName);
	}
}
