// Stand-in for the Google Play licensing client (com.google.android.vending.licensing),
// which no package registry serves: only the members this project calls.
// Its licence server always refuses: nothing here makes a check allow.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
	}

	/** Asks the licence server, which answers that this user is not licensed. */
	public synchronized void checkAccess(LicenseCheckerCallback callback)
	{
		callback.dontAllow(Policy.NOT_LICENSED);
	}

	/** Releases the connection to Google Play; the stand-in holds none. */
	public synchronized void onDestroy()
	{
	}
}
