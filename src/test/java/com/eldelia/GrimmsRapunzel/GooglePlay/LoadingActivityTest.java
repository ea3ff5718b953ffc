/*
 * Drives LoadingActivity through each dialog of the licence check under Robolectric.
 * LicenseChecker.checkAccess as shown always answers dontAllow(Policy.NOT_LICENSED), so a plain
 * setup ends on the licence-failed dialog. The other dialogs come from removing the network or
 * calling the callbacks directly. The helpers idle the main looper before reading a dialog and
 * after a click, because dialogs and finishing go through posted work.
 */
package com.eldelia.GrimmsRapunzel.GooglePlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.vending.licensing.Policy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest
{
	/**
	 * Returns the latest dialog after asserting it is showing, has this title and message, and
	 * cannot be cancelled; if no dialog was ever shown, the first assertion throws a
	 * NullPointerException.
	 */
	private static AlertDialog shownDialog(int titleId, int messageId)
	{
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(text(titleId), shadowOf(dialog).getTitle());
		assertEquals(text(messageId), shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		return dialog;
	}

	private static String text(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * The label is checked before the click, so picking the wrong slot fails before anything
	 * happens.
	 */
	private static void click(AlertDialog dialog, int which, int textId)
	{
		assertEquals(text(textId), dialog.getButton(which).getText());
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refusedLicenceShowsLicenceFailedAndExitFinishes()
	{
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		AlertDialog dialog = shownDialog(R.string.app_name, R.string.string_license_failed);
		click(dialog, DialogInterface.BUTTON_POSITIVE, R.string.string_exit);

		assertTrue(activity.isFinishing());
		// A refused licence must not start the main activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noNetworkOffersRetryThatChecksAgainAndExit()
	{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be put back before Retry.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		AlertDialog dialog = shownDialog(R.string.app_name, R.string.no_internet_conn);
		assertEquals(text(R.string.string_exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// Restored first, so that Retry reaches checkAccess, whose refusal replaces the dialog
		// with the licence-failed one.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		click(dialog, DialogInterface.BUTTON_POSITIVE, R.string.string_retry);

		click(shownDialog(R.string.app_name, R.string.string_license_failed), DialogInterface.BUTTON_POSITIVE, R.string.string_exit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playUnableToAnswerOffersRetryAndAnErrorFinishesOnOk()
	{
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		// Called directly because checkAccess only ever answers NOT_LICENSED.
		activity.dontAllow(Policy.RETRY);
		AlertDialog dialog = shownDialog(R.string.app_name, R.string.string_please_sign_in);
		click(dialog, DialogInterface.BUTTON_NEGATIVE, R.string.string_exit);
		assertTrue(activity.isFinishing());

		// A fresh activity is needed, because the first one is finishing and its isFinishing check
		// would drop any further dialog.
		activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		activity.applicationError(0);
		click(shownDialog(R.string.application_error, R.string.license_check_error), DialogInterface.BUTTON_POSITIVE, R.string.string_ok);
		assertTrue(activity.isFinishing());
	}
}
