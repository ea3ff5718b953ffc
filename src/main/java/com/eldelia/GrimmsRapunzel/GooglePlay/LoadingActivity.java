package com.eldelia.GrimmsRapunzel.GooglePlay;

import com.eldelia.UtopiaGL.GooglePlay.GooglePlayLoadingActivity;

//--------------------------------------------------------------------
// This is the Google Play version of the loading activity.  It supplies
// the licensing key and salt, and the main activity to start afterwards.
//--------------------------------------------------------------------
public class LoadingActivity extends GooglePlayLoadingActivity
{
	@Override
	protected Class getMainActivityClass()
	{
		return AppActivity.class;
	}

	@Override
	protected String getPublicKey()
	{
		return AppConstants.BASE64_PUBLIC_KEY;
	}

	/**
	 * Returns the shared static array, not a copy, so any caller writing into it changes it for
	 * every later caller.
	 */
	@Override
	protected byte[] getSALT()
	{
		return AppConstants.SALT;
	}
}
