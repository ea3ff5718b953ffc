// Stand-in for the Google Play licensing client (com.google.android.vending.licensing),
// which no package registry serves: only the members this project calls.
package com.google.android.vending.licensing;

/** Keyed by the app's salt, package and device; the stand-in stores no answer to obfuscate. */
public class AESObfuscator
{
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
