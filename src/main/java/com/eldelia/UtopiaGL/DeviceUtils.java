/*
 * Static helpers for the Android side of the engine: modal dialogs built on the UI thread of
 * UtopiaActivity.thiz, and ringer and music-volume queries through AudioManager. Both dialog
 * methods first dismiss any tracked dialog and then post the build to the UI thread. There the new
 * dialog is stored in alertDialog, and mIsAlertActive is set once it shows. The flag is cleared by
 * the dialog's buttons or by DismissDialog, and the renderer reads it each frame before it opens
 * the exit dialog.
 */
package com.eldelia.UtopiaGL;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.util.Log;

// Android specific utilities.
public class DeviceUtils
{
	// Internal management variables to keep track of the UI dialogs
	private static AlertDialog alertDialog = null;
	/**
	 * Becomes true only when the posted Runnable has run, so it can still read false just after a
	 * Display call returns.
	 */
	private static boolean mIsAlertActive = false;
	
	public static void DisplayInfoAlert(final String title, final String msg, final String buttonTxt)
	{
		// Dismiss any dialog that is already showing.
		DismissDialog();
		
		if(UtopiaActivity.thiz == null)
		{
		  	Log.e("utopia", "Attempting to access null activity in DeviceUtils.DisplayAlert()");
		  	return;
		}
			
		UtopiaActivity.thiz.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(UtopiaActivity.thiz);
				builder.setMessage(msg)
					.setPositiveButton(buttonTxt, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						alertDialog = null;
						mIsAlertActive = false;
					}
				});
				
				// Back presses and outside touches do not close the dialog, so it closes only
				// through its button or DismissDialog, which both reset the tracking fields.
				builder.setCancelable(false);

				if(title != null)
					builder.setTitle(title);

				alertDialog = builder.create();
				alertDialog.show();
				
				mIsAlertActive = true;
			}
		});			
	}		
	
	public static void DisplayExitDialog()
	{
		// Dismiss any dialog that is already showing.
		DismissDialog();
		
		UtopiaActivity.thiz.runOnUiThread(new Runnable()
    	{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(UtopiaActivity.thiz);
				builder.setMessage(JNILib.utopiaGetString(utCommonStrings.U_STR_EXIT))
		        		.setPositiveButton(JNILib.utopiaGetString(utCommonStrings.U_STR_YES), new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int id) {
		        				// Yes ends the activity; only the flag is cleared here.
		        				UtopiaActivity.thiz.finish();
		        				mIsAlertActive = false;
		        				return;
		        			}
		        		})
		        		.setNegativeButton(JNILib.utopiaGetString(utCommonStrings.U_STR_NO), new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int id) {
		        				dialog.dismiss();
		        				alertDialog = null;
		        				mIsAlertActive = false;
		        				return;
		        			}
		        		});
			
				builder.setCancelable(false);
			
				alertDialog = builder.create();
				alertDialog.show();
				
				mIsAlertActive = true;
			}
		});
	}
	
	// Allow other parts of the code to check for whether an alert is open.
	public static boolean IsAlertActive()
	{
		return mIsAlertActive;
	}

	public static boolean IsDeviceMuted()
	{
		if(UtopiaActivity.thiz == null)
		{
		  	Log.e("utopia", "Attempting to access null activity in DeviceUtils.IsDeviceMuted()");
		  	return false;
		}
		
		AudioManager audioManager = (AudioManager)UtopiaActivity.thiz.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate mode counts as muted, just as silent mode does; normal ringer mode returns
		// false.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
			return true;

		return false;
	}

	public static int GetDeviceVolume()
	{
		if(UtopiaActivity.thiz == null)
		{
		  	Log.e("utopia", "Attempting to access null activity in DeviceUtils.GetDeviceVolume()");
		  	return 0;
		}
		
		AudioManager audioManager = (AudioManager)UtopiaActivity.thiz.getSystemService(Context.AUDIO_SERVICE);
		// Uses the music stream, the same stream whose ceiling GetDeviceMaxVolume reports.
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public static int GetDeviceMaxVolume()
	{
		if(UtopiaActivity.thiz == null)
		{
		  	Log.e("utopia", "Attempting to access null activity in DeviceUtils.GetDeviceMaxVolume()");
		  	return 0;
		}
		
		AudioManager audioManager = (AudioManager)UtopiaActivity.thiz.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	public static void DismissDialog()
	{
		// Does nothing when no dialog is tracked, so a second call leaves both fields as they are.
		if (alertDialog != null)
		{
			alertDialog.dismiss();
			alertDialog = null;
			
			mIsAlertActive = false;
		}
	}

}
