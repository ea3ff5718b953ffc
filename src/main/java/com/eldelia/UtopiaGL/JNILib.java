/*
 * Declares the native engine entry points and the integer constants shared with the engine. A
 * static initializer loads the native libraries when the class is first used, before any native
 * method can run. The renderer calls utopiaInit on surface creation, utopiaInitGLAndApp and
 * utopiaResize on surface change, and utopiaUpdateAndRender each frame. The view sends touch,
 * suspend and resume input through utopiaAddEvent on the GL thread.
 */
package com.eldelia.UtopiaGL;

import android.app.Activity;

//------------------------------------------------------------------
//General JNI interface.
//------------------------------------------------------------------
public class JNILib
{
	//------------------------------------------------------------------
	//Pre-init the Utopia system.  Call this before other utopia functions
	//------------------------------------------------------------------
	public static final native void utopiaPreInitFileSystemParameters(String cacheDir, String resApkFilePath, long resOffset, long resLength, String uresApkFilePath, long uresOffset, long uresLength);
	public static final native void utopiaPreInitSetActivity(Activity activity);
	public static final native void utopiaPreInitSetLocale(String locale);
	public static final native void utopiaSetShouldExitApp(boolean shouldExit);
	/**
	 * Polled by the renderer each frame, which calls utopiaSetShouldExitApp(false) once it has
	 * requested the exit dialog.
	 */
	public static final native boolean utopiaShouldExitApp();

	//------------------------------------------------------------------
	//General engine startup/shutdown.
	//------------------------------------------------------------------
	public static final native String utopiaGetString(int stringId);
	/**
	 * Returns a bit mask of the UT_ORIENTATION values below, which the renderer turns into an
	 * Android orientation every frame.
	 */
	public static final native int utopiaGetSupportedOrientations();
	public static final native void utopiaInit();
	public static final native void utopiaInitGLAndApp(int w, int h);
	public static final native void utopiaDone();
	/**
	 * The renderer passes MuteChecker.isAudioMuted here.
	 */
	public static final native void utopiaUpdateAndRender(boolean isSilent);
	public static final native void utopiaRender();
	public static final native void utopiaResize(int w, int h);
	public static final native void utopiaPause();
	public static final native void utopiaDeleteActivityGlobalRef();

	//Initialize the analytics manager
	public static final native boolean utopiaInitAnalytics();
	public static final native void utopiaFreeAnalytics();
	public static final native boolean utopiaGetRequiresAnalytics();

	//Queue an event into the engine's event system.
	public static final native void utopiaAddEvent(int type,
									  			   long time,
									  			   int nParam1,
									  			   int nParam2,
									  			   int nParam3,
									  			   float fParam1,
									  			   float fParam2,
									  			   float fParam3,
									  			   float fParam4);
	
	//Event types
	public static final int UT_EVENT_FENCE = 0;
	public static final int UT_EVENT_KEY = 1;
	public static final int UT_EVENT_MOUSE = 2;
	/**
	 * Touch events carry the pointer id, a UT_TOUCH phase and 1 in the int slots, with x and y in
	 * the first two float slots.
	 */
	public static final int UT_EVENT_TOUCH = 3;
	
	public static final int UT_EVENT_ACCEL = 4;
	public static final int UT_EVENT_ORIENT = 5;
	
	/**
	 * Suspend and resume are sent with time and every parameter zero.
	 */
	public static final int UT_EVENT_COMMAND_SUSPEND = 6;
	public static final int UT_EVENT_COMMAND_RESUME = 7;
	public static final int UT_EVENT_COMMAND_ENTER_BACKGROUND = 8;
	public static final int UT_EVENT_COMMAND_ENTER_FOREGROUND = 9;
	public static final int UT_EVENT_COMMAND_QUIT = 10;
	public static final int UT_EVENT_COMMAND_RESIZE = 11;
	
	public static final int UT_EVENT_INVALID = 12;
	
	//------------------------------------------------------------------
	//Touch Events
	//------------------------------------------------------------------
	public static final int UT_TOUCH_INVALID = 0;
	public static final int UT_TOUCH_BEGAN = 1;
	public static final int UT_TOUCH_MOVED = 2;
	public static final int UT_TOUCH_STATIONARY = 3;
	public static final int UT_TOUCH_ENDED = 4;
	/**
	 * Sent with pointer id 0 and zero coordinates to end every touch at once.
	 */
	public static final int UT_TOUCH_ALL_CANCELLED = 5;
	
	//------------------------------------------------------------------
	//Key press events
	//------------------------------------------------------------------
	public static final int UT_KEY_BACK_BUTTON = 8;

	//------------------------------------------------------------------
	//Orientation setup
	//------------------------------------------------------------------
	public static final int UT_ORIENTATION_PORTRAIT = 1;
	public static final int UT_ORIENTATION_PORTRAIT_UPSIDEDOWN = 2;
	/**
	 * Each ANY value is the OR of its pair: 1|2 = 3 and 4|8 = 12. A test of mask & ANY != 0
	 * therefore matches either single bit.
	 */
	public static final int UT_ORIENTATION_PORTRAIT_ANY = 3;
	public static final int UT_ORIENTATION_LANDSCAPE = 4;
	public static final int UT_ORIENTATION_LANDSCAPE_UPSIDEDOWN = 8;
	public static final int UT_ORIENTATION_LANDSCAPE_ANY = 12;
	
	//------------------------------------------------------------------
	//Library loading.
	//------------------------------------------------------------------
	static 
	{
		//Load openAL first, then the engine library.
		System.loadLibrary("openal");
		// If a library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
		// fails to initialise.
		System.loadLibrary("ebook");
	}
}
