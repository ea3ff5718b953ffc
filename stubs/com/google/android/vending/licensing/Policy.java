// Stand-in for the Google Play licensing client (com.google.android.vending.licensing),
// which no package registry serves: only the members this project calls.
package com.google.android.vending.licensing;

/** What a licence check may answer with. */
public interface Policy
{
	/** The server says this user has no licence. */
	int NOT_LICENSED = 1;
	/** Google Play could not answer; the check may be tried again. */
	int RETRY = 2;
}
