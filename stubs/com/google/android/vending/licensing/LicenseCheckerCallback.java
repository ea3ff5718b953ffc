// Stand-in for the Google Play licensing client (com.google.android.vending.licensing),
// which no package registry serves: only the members this project calls.
package com.google.android.vending.licensing;

/** Receives the answer of LicenseChecker.checkAccess. */
public interface LicenseCheckerCallback
{
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
