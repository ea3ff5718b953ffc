/*
 * Starts the app from its launcher intent under Robolectric and prints what follows: the launched
 * class, any showing dialog's title, message and visible buttons, and the activity it started
 * next, if any. It asserts nothing, so its output is the whole result.
 */
package com.eldelia.GrimmsRapunzel.GooglePlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

//--------------------------------------------------------------------
// The start: launches the app as Android would, in its host Robolectric,
// and prints what the screen shows. Run it with mvn -B test -Dtest=Launcher.
//--------------------------------------------------------------------
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// The intent comes from the manifest of the package under test; without a launcher entry
		// launch is null and the next line throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		System.out.println("Launching " + launch.getComponent().getClassName());

		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume; idling the main looper then
		// runs tasks posted to it, so a dialog shown that way exists before it is read.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
			System.out.println("  " + shadowOf(dialog).getMessage());
			// Only the positive and negative buttons are checked, and a button the dialog never
			// set is hidden and not printed.
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
			{
				Button button = dialog.getButton(which);
				if (button.getVisibility() == Button.VISIBLE)
					System.out.println("  [" + button.getText() + "]");
			}
		}
		// Null when nothing was started, as when the licence is refused.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null)
			System.out.println("Started " + next.getComponent().getClassName());
	}
}
