/*
 * Gates the app behind a Google Play licence check. onCreate builds a LicenseChecker from the
 * subclass's key and salt, then calls checkLicense, which queries Google Play only when a network
 * is connected or connecting and shows a dialog otherwise. The checker answers through the
 * callback methods: allow starts the subclass's main activity and finishes this one, while
 * dontAllow and applicationError show dialogs. Every dialog is built on the UI thread by
 * showDialog, and its Retry button calls checkLicense again, so checking can repeat until it is
 * allowed or the user exits.
 */
package com.eldelia.UtopiaGL.GooglePlay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.eldelia.UtopiaGL.R;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

//--------------------------------------------------------------------
// Checks the Google Play licence, then starts the main activity.
// The app supplies the licensing key and salt, and the main activity.
//--------------------------------------------------------------------
public abstract class GooglePlayLoadingActivity extends Activity implements LicenseCheckerCallback
{
	/**
	 * Set once in onCreate and used by checkLicense and onDestroy; onDestroy relies on onCreate
	 * having run.
	 */
	private LicenseChecker mChecker;

	/**
	 * The activity that allow starts through an explicit Intent.
	 */
	protected abstract Class getMainActivityClass();

	/**
	 * Passed to LicenseChecker as its encoded public key.
	 */
	protected abstract String getPublicKey();

	protected abstract byte[] getSALT();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The policy's stored answers are obfuscated with the app's salt, package and this device.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mChecker = new LicenseChecker(this,
				new ServerManagedPolicy(this, new AESObfuscator(getSALT(), getPackageName(), deviceId)),
				getPublicKey());

		// Runs on every onCreate, so an activity that is created again checks again.
		checkLicense();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Lets the checker release what it holds once the activity is gone.
		mChecker.onDestroy();
	}

	private void checkLicense()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// A null NetworkInfo means no active network. Both that case and a disconnected network
		// show the no-internet dialog with Retry, so checkAccess is never called offline.
		if ((activeNetworkInfo != null) && activeNetworkInfo.isConnectedOrConnecting())
			mChecker.checkAccess(this);
		else
			showDialog(R.string.app_name, R.string.no_internet_conn, true, R.string.string_exit);
	}

	// The checker may answer on another thread.
	public void allow(int reason)
	{
		// An answer that arrives after Exit was pressed must not start the main activity.
		if (isFinishing())
			return;

		startActivity(new Intent(this, getMainActivityClass()));
		finish();
	}

	public void dontAllow(int reason)
	{
		// RETRY means Google Play could not answer, so the dialog offers Retry; any other reason,
		// such as NOT_LICENSED, offers only the finish button.
		if (reason == Policy.RETRY)
			showDialog(R.string.app_name, R.string.string_please_sign_in, true, R.string.string_exit);
		else
			showDialog(R.string.app_name, R.string.string_license_failed, false, R.string.string_exit);
	}

	public void applicationError(int errorCode)
	{
		showDialog(R.string.application_error, R.string.license_check_error, false, R.string.string_ok);
	}

	// A dialog that cannot be cancelled: Retry checks again, the other button finishes.
	private void showDialog(final int titleId, final int messageId, final boolean canRetry, final int finishTextId)
	{
		// Callbacks may arrive off the UI thread, so the dialog is built on it; the isFinishing
		// check inside drops a dialog queued after finishing began.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (isFinishing())
					return;

				DialogInterface.OnClickListener finishOnClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(GooglePlayLoadingActivity.this)
						.setIcon(R.drawable.icon)
						.setTitle(titleId)
						.setMessage(messageId)
						.setCancelable(false);

				// With Retry, the finish button moves to the negative slot; without it, the finish
				// button is the only one and is positive, and the tests look buttons up by these
				// slots.
				if (canRetry)
				{
					builder.setPositiveButton(R.string.string_retry, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							checkLicense();
						}
					});
					builder.setNegativeButton(finishTextId, finishOnClick);
				}
				else
					builder.setPositiveButton(finishTextId, finishOnClick);

				builder.show();
			}
		});
	}
}
