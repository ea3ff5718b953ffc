/*
 * Connects GLSurfaceView's renderer callbacks, which run on the GL thread, to the native engine.
 * Surface creation initialises the engine and blocks rendering. The following surface change
 * initialises GL and the app at the new size and lifts that block. Each frame then matches the
 * activity's requested orientation to the engine's orientation mask, opens the exit dialog once
 * when the engine asks to exit, and updates and renders with the current mute state.
 */
package com.eldelia.UtopiaGL;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class AppRenderer implements GLSurfaceView.Renderer
{
	private MuteChecker _muteChecker;
	
	public AppRenderer(Activity activity, MuteChecker muteChecker)
	{
		super();
		_activity = activity;
		_muteChecker = muteChecker;
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		JNILib.utopiaInit();
        // Set after utopiaInit so that any frame drawn before onSurfaceChanged skips the update
        // and render, because GL and the app have no size yet.
        _preventRenderUntilSurfaceChanged = true;
    }

    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
    	// Runs on every surface change, not just the first, and is always followed by utopiaResize
    	// with the same size.
    	JNILib.utopiaInitGLAndApp(w, h);
    	JNILib.utopiaResize(w,h);
    	_preventRenderUntilSurfaceChanged = false;
    }

    public void onDrawFrame(GL10 gl)
    {
    	UpdateOrientation();

    	// The native flag is cleared right after the dialog is requested, so one request opens one
    	// dialog. While an alert is open the flag stays set and is acted on after the alert
    	// closes.
    	if( !DeviceUtils.IsAlertActive() && JNILib.utopiaShouldExitApp() )
    	{
    		DeviceUtils.DisplayExitDialog();
    		JNILib.utopiaSetShouldExitApp(false);
    	}

    	if( !_preventRenderUntilSurfaceChanged )
    		JNILib.utopiaUpdateAndRender(_muteChecker.isAudioMuted());
    }

	private void UpdateOrientation()
	{
		// Query the C++ code what it thinks our game should set.
		int supportedOrientations = JNILib.utopiaGetSupportedOrientations();
    	
    	// Populate the Android version of the orientation flags.
		int androidOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    	// Mask bits are portrait 1, portrait upside-down 2, landscape 4 and landscape upside-down
    	// 8. For example, 5 (1|4) has both groups and maps to SENSOR. Above FROYO, 3 maps to
    	// SENSOR_PORTRAIT and 2 alone maps to REVERSE_PORTRAIT. A mask of 0 stays UNSPECIFIED.
    	boolean portraitAndLandscape = (((supportedOrientations & JNILib.UT_ORIENTATION_PORTRAIT_ANY) != 0) &&
										((supportedOrientations & JNILib.UT_ORIENTATION_LANDSCAPE_ANY) != 0) );

    	// If no bit is set, androidOrientation stays SCREEN_ORIENTATION_UNSPECIFIED.
    	if(portraitAndLandscape)
    		androidOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    	else if( (supportedOrientations & JNILib.UT_ORIENTATION_PORTRAIT_ANY) != 0)
    	{
    		// On FROYO and earlier, every portrait mask becomes plain portrait.
    		if ( android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO )
    		{
    			// Force portrait
    			androidOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    		}
    		else
    		{
	    		// Rotated modes are introduced in GINGERBREAD
	    		if( (supportedOrientations & JNILib.UT_ORIENTATION_PORTRAIT_ANY) == JNILib.UT_ORIENTATION_PORTRAIT_ANY)
	    			androidOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	    		else if ( (supportedOrientations & JNILib.UT_ORIENTATION_PORTRAIT) != 0)
	    			androidOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	    		else if ( (supportedOrientations & JNILib.UT_ORIENTATION_PORTRAIT_UPSIDEDOWN) != 0)
	    			androidOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    		}
    	}
    	else if( (supportedOrientations & JNILib.UT_ORIENTATION_LANDSCAPE_ANY) != 0)
    	{
    		if ( android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO )
    		{
    			// Force landscape
    			androidOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    		}
    		else
    		{
	    		// Rotated modes are introduced in GINGERBREAD
	    		if( (supportedOrientations & JNILib.UT_ORIENTATION_LANDSCAPE_ANY) == JNILib.UT_ORIENTATION_LANDSCAPE_ANY)
	    			androidOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	    		else if ( (supportedOrientations & JNILib.UT_ORIENTATION_LANDSCAPE) != 0)
	    			androidOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	    		else if ( (supportedOrientations & JNILib.UT_ORIENTATION_LANDSCAPE_UPSIDEDOWN) != 0)
	    			androidOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    		}
    	}

    	// Only request the orientation when it differs from the current request.
    	if(_activity.getRequestedOrientation() != androidOrientation)
    		_activity.setRequestedOrientation(androidOrientation);
	}
	
	private Activity _activity;
	private boolean _preventRenderUntilSurfaceChanged = true;
}
