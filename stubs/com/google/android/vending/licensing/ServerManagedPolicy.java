// Stand-in for the Google Play licensing client (com.google.android.vending.licensing),
// which no package registry serves: only the members this project calls.
package com.google.android.vending.licensing;

import android.content.Context;

/** The policy that follows the licence server's answers; the stand-in's server always refuses. */
public class ServerManagedPolicy implements Policy
{
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
	{
	}
}
