package com.eldelia.GrimmsRapunzel.GooglePlay;

//-------------------------------------------------------------------
// Constants used by the licensing check.
//-------------------------------------------------------------------
public class AppConstants
{
	//-------------------------------------------------------------------
	// Random numbers used for obfuscating keys, to make it harder to 
	// spoof the output of the licensing checking code.
	//-------------------------------------------------------------------
	public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	//-------------------------------------------------------------------
	// Base64 encoded public key used by the licensing check.
	//-------------------------------------------------------------------
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
}
