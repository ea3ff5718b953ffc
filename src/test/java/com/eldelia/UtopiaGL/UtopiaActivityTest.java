/*
 * Checks each of the game's jobs from outside: what reached the engine is read from log lines
 * tagged utopia, and analytics from lines tagged FlurryAgent. Events queued to the GL thread
 * arrive asynchronously, so awaitEngine polls the log, while renderer calls and main-looper idling
 * run at once on the test thread. startGame registers an accelerometer before building the
 * activity, so its listener can be checked. endGame tears down whatever a test left running and
 * resets the exit flag and the system properties tests set, so nothing leaks into the next test.
 */
package com.eldelia.UtopiaGL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.eldelia.GrimmsRapunzel.GooglePlay.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// The game's jobs, through AppActivity as Robolectric builds it (behind the licence check),
// seen in the engine stand-in's log. The GL thread runs queued events but never calls the
// renderer here, so the tests call the renderer as the GL thread would.
@RunWith(RobolectricTestRunner.class)
public class UtopiaActivityTest
{
	/**
	 * Kept so tests can step the lifecycle after setup and endGame can finish it.
	 */
	private ActivityController<AppActivity> controller;
	private AppActivity activity;
	private SensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void startGame()
	{
		// Echoes log lines to standard output, so a failing run shows the engine's trace.
		ShadowLog.stream = System.out;
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before the activity is built so the sensor exists for its whole lifecycle; tests
		// assert the activity listens to this exact instance.
		shadowOf(sensors).addSensor(accelerometer);
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void endGame()
	{
		// A test that already destroyed the activity must not step the controller again.
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
		JNILib.utopiaSetShouldExitApp(false);
		System.clearProperty("utopia.orientations");
		System.clearProperty("utopia.flurryKey");
	}

	private static List<String> logOf(String tag)
	{
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	private static List<String> engineLog()
	{
		return logOf("utopia");
	}

	// Waits for the GL thread to report a line.
	private static void awaitEngine(String line)
	{
		// Five-second deadline; the failure message carries the whole log, so the missing line can
		// be compared with what did arrive.
		long end = System.currentTimeMillis() + 5000;
		while (!engineLog().contains(line))
		{
			assertTrue("engine never reported " + line + " in " + engineLog(), System.currentTimeMillis() < end);
			// Yields rather than idling the looper, because the line comes from the GL thread, not
			// from main-looper work.
			Thread.yield();
		}
	}

	private AppGLSurfaceView glView()
	{
		// Relies on the GL view being the first child of the content frame.
		return (AppGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static AlertDialog latestDialog()
	{
		// Idles first so that a dialog shown through posted work exists before the latest one is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void gameStartHandsTheEngineItsFilesAndShowsTheGlView()
	{
		String apk = activity.getApplicationInfo().sourceDir;
		// After the files dir and apk path, the line lists five values and a closing parenthesis:
		// res0's offset and size, the apk path again, then ures0's offset and size, so packs holds
		// them at indexes 0 to 4.
		String start = "utopiaPreInitFileSystemParameters(" + activity.getFilesDir() + ", " + apk + ", ";
		String files = engineLog().stream().filter(line -> line.startsWith(start)).findFirst().get();
		String[] packs = files.substring(start.length(), files.length() - 1).split(", ");
		assertEquals(apk, packs[2]);
		// The next two lines read each pack back at that offset and size; both quoted prefixes are
		// 16 characters long.
		assertEquals("res0: " + packs[1] + " bytes at offset " + packs[0] + ", starting \"res0 placeholder\"", engineLog().get(1));
		assertEquals("ures0: " + packs[4] + " bytes at offset " + packs[3] + ", starting \"ures0 placeholde\"", engineLog().get(2));
		assertTrue(engineLog().contains("utopiaPreInitSetActivity(activity)"));
		assertTrue(engineLog().contains("utopiaPreInitSetLocale(" + java.util.Locale.getDefault().getLanguage() + ")"));
		assertTrue(engineLog().contains("utopiaInitAnalytics() = 0"));

		assertTrue(glView().isAttachedToWindow());
		// Masks the keep-screen-on bit out of the window's flags.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(shadowOf(sensors).hasListener(activity, accelerometer));
	}

	@Test
	public void frameLoopInitsRendersAndFollowsTheEngineOrientations()
	{
		// Built apart from the GL view, so that this thread can call it the way the GL thread
		// would.
		AppRenderer renderer = new AppRenderer(activity, activity);
		renderer.onSurfaceCreated(null, null);
		renderer.onDrawFrame(null);
		assertTrue(engineLog().contains("utopiaInit()"));
		// Before onSurfaceChanged gives a size, a frame initialises the engine but renders
		// nothing.
		assertFalse(engineLog().stream().anyMatch(line -> line.startsWith("utopiaUpdateAndRender")));

		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		assertTrue(engineLog().contains("utopiaInitGLAndApp(800, 480)"));
		assertTrue(engineLog().contains("utopiaResize(800, 480)"));
		// The frame counter varies, so only the line's shape is matched; the 0 is the muted flag,
		// as deviceUtilsAlertsAndAudioState shows with 1.
		assertTrue(engineLog().stream().anyMatch(line -> line.matches("utopiaUpdateAndRender\\(0\\): frame \\d+ at 800x480, initialised 1")));

		// Each pair is the engine's orientation bits and the orientation the activity must
		// request: PORTRAIT_ANY gives sensor portrait, LANDSCAPE_ANY sensor landscape, portrait
		// plus landscape full sensor, a single bit a fixed orientation, and 0 unspecified.
		int[][] orientations = {
				{ JNILib.UT_ORIENTATION_PORTRAIT_ANY, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT },
				{ JNILib.UT_ORIENTATION_LANDSCAPE_ANY, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE },
				{ JNILib.UT_ORIENTATION_PORTRAIT | JNILib.UT_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR },
				{ JNILib.UT_ORIENTATION_PORTRAIT_UPSIDEDOWN, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT },
				{ JNILib.UT_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE },
				{ 0, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED } };
		for (int[] orientation : orientations)
		{
			// The next frame picks up the changed property, and the requested orientation must
			// follow it.
			System.setProperty("utopia.orientations", Integer.toString(orientation[0]));
			renderer.onDrawFrame(null);
			assertEquals("for " + orientation[0], orientation[1], activity.getRequestedOrientation());
		}
	}

	@Test
	public void theExitPromptShowsOnceWhenTheEngineAsks()
	{
		AppRenderer renderer = new AppRenderer(activity, activity);
		JNILib.utopiaSetShouldExitApp(true);
		renderer.onDrawFrame(null);
		// The exit flag is raised again and a second frame drawn while the first prompt is still
		// up, yet only one dialog may be shown.
		JNILib.utopiaSetShouldExitApp(true);
		renderer.onDrawFrame(null);

		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(JNILib.utopiaGetString(utCommonStrings.U_STR_EXIT), shadowOf(latestDialog()).getMessage());
		// The prompt counts as an active alert while it shows.
		assertTrue(DeviceUtils.IsAlertActive());
	}

	@Test
	public void touchesReachTheEngineAndLowerTheSystemBar()
	{
		AppGLSurfaceView view = glView();
		// Cleared so the test can see the touch set low profile.
		view.setSystemUiVisibility(0);
		// The move carries two samples once a batch is added: 110 becomes history and 120 the
		// current one, and each reaches the engine as its own event, oldest first.
		MotionEvent move = MotionEvent.obtain(100, 110, MotionEvent.ACTION_MOVE, 11, 21, 0);
		move.addBatch(120, 12, 22, 1, 1, 0);
		view.dispatchTouchEvent(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.dispatchTouchEvent(move);
		view.dispatchTouchEvent(MotionEvent.obtain(100, 130, MotionEvent.ACTION_UP, 12, 22, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(100, 140, MotionEvent.ACTION_CANCEL, 12, 22, 0));

		// Cancel is sent last, so once it arrives all the earlier events have too.
		awaitEngine("utopiaAddEvent(3, 140, 0, 5, 1, 0, 0, 0, 0)");
		List<String> log = engineLog();
		// Each line has type 3, then the time, 0, the action (1 down, 2 move, 4 up, 5 cancel), 1,
		// then x and y; cancel carries zero coordinates.
		int down = log.indexOf("utopiaAddEvent(3, 100, 0, 1, 1, 10, 20, 0, 0)");
		assertTrue(down >= 0);
		assertEquals(List.of("utopiaAddEvent(3, 110, 0, 2, 1, 11, 21, 0, 0)",
				"utopiaAddEvent(3, 120, 0, 2, 1, 12, 22, 0, 0)",
				"utopiaAddEvent(3, 130, 0, 4, 1, 12, 22, 0, 0)",
				"utopiaAddEvent(3, 140, 0, 5, 1, 0, 0, 0, 0)"), log.subList(down + 1, down + 5));

		// A touch lowers the bar at once. Once raised again, it stays up at 4900 ms and is lowered
		// again by 5000 ms.
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, view.getSystemUiVisibility());
		view.setSystemUiVisibility(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(0, view.getSystemUiVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, view.getSystemUiVisibility());
	}

	// Back key to the engine, which asks to exit; the next frame shows the prompt.
	private AlertDialog exitPromptAfterBackKey(AppRenderer renderer)
	{
		ShadowLog.clear();
		// True means the activity consumed back instead of finishing at once.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		awaitEngine("utopiaAddEvent(1, 0, 8, 1, 0, 0, 0, 0, 0)");
		renderer.onDrawFrame(null);
		AlertDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(JNILib.utopiaGetString(utCommonStrings.U_STR_EXIT), shadowOf(dialog).getMessage());
		return dialog;
	}

	@Test
	public void backKeyPromptsToExitWhereNoStaysAndYesFinishes()
	{
		AppRenderer renderer = new AppRenderer(activity, activity);
		AlertDialog dialog = exitPromptAfterBackKey(renderer);
		Button no = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(JNILib.utopiaGetString(utCommonStrings.U_STR_NO), no.getText().toString());
		// No must dismiss the prompt, clear the alert flag and leave the game running.
		no.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(DeviceUtils.IsAlertActive());
		assertFalse(activity.isFinishing());

		// A second back key must prompt again, so No has to re-arm the prompt.
		Button yes = exitPromptAfterBackKey(renderer).getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(JNILib.utopiaGetString(utCommonStrings.U_STR_YES), yes.getText().toString());
		yes.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void accelerometerReachesTheEngineInWorldAxes()
	{
		// Expected engine values for the same device reading of (-9.81, 19.62, 9.81). At rotation
		// 0 each value is divided by -9.81, giving 1, -2, -1; each 90° step rotates x and y, so
		// rotation 90 gives 19.62/9.81 = 2 and -9.81/-9.81 = 1.
		String[] world = { "1, -2, -1", "2, 1, -1", "-1, 2, -1", "-2, -1, -1" };
		int[] rotations = { Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270 };
		for (int r = 0; r < rotations.length; r++)
		{
			shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotations[r]);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setTimestamp(50 + r).setValues(new float[] { -9.81f, 19.62f, 9.81f }).build());
			// The timestamp 50 + r ties the wait to this rotation's event, type 4.
			awaitEngine("utopiaAddEvent(4, " + (50 + r) + ", 0, 0, 0, " + world[r] + ", 0)");
		}
	}

	@Test
	public void pauseResumeStopAndDestroyReachTheEngine()
	{
		// An alert is opened so the test can check that pausing dismisses it.
		DeviceUtils.DisplayInfoAlert("title", "message", "OK");
		AlertDialog alert = latestDialog();
		controller.pause();
		// Type 6 is logged on pause and type 7 on resume.
		awaitEngine("utopiaAddEvent(6, 0, 0, 0, 0, 0, 0, 0, 0)");
		assertFalse(alert.isShowing());
		assertFalse(shadowOf(sensors).hasListener(activity));
		// The system bar timer stops while paused and starts again on resume.
		glView().setSystemUiVisibility(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertEquals(0, glView().getSystemUiVisibility());

		// Cleared because setup's own resume already logged a type 7 line that would satisfy the
		// wait below.
		ShadowLog.clear();
		controller.resume();
		awaitEngine("utopiaAddEvent(7, 0, 0, 0, 0, 0, 0, 0, 0)");
		assertTrue(shadowOf(sensors).hasListener(activity, accelerometer));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, glView().getSystemUiVisibility());

		controller.pause().stop();
		// Analytics is freed on stop, before destroy.
		assertTrue(engineLog().contains("utopiaFreeAnalytics()"));
		// As Android calls it; removing the window too would stop the GL thread before it runs the teardown.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
		awaitEngine("utopiaDone()");
		awaitEngine("utopiaDeleteActivityGlobalRef()");
		// Destroy ends by killing the process, which Robolectric records instead of doing.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void openUrlBrowsesWhenOnlineAndAlertsWhenOffline()
	{
		// With the default connected network, openURL starts a VIEW intent for the URL.
		activity.openURL("https://example.org/book");
		shadowOf(Looper.getMainLooper()).idle();
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://example.org/book", browse.getDataString());

		// Without an active network, openURL starts nothing and shows an alert built from the
		// engine's strings.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.openURL("https://example.org/book");
		AlertDialog alert = latestDialog();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(alert.isShowing());
		assertEquals(JNILib.utopiaGetString(utCommonStrings.U_STR_NO_INTERNET_ALERT_MESSAGE), shadowOf(alert).getMessage());
		assertEquals(JNILib.utopiaGetString(utCommonStrings.U_STR_OK), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void deviceUtilsAlertsAndAudioState()
	{
		// The second alert replaces the first, which is dismissed, so only one shows at a time.
		DeviceUtils.DisplayInfoAlert(null, "first", "OK");
		DeviceUtils.DisplayInfoAlert("Title", "second", "Close");
		AlertDialog alert = latestDialog();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		assertEquals("Title", shadowOf(alert).getTitle());
		assertTrue(DeviceUtils.IsAlertActive());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		assertFalse(DeviceUtils.IsAlertActive());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		// The volume reported is that of the music stream.
		assertEquals(7, DeviceUtils.GetDeviceVolume());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), DeviceUtils.GetDeviceMaxVolume());

		AppRenderer renderer = new AppRenderer(activity, activity);
		// A size is given first, so the frames below render and log the muted flag.
		renderer.onSurfaceChanged(null, 800, 480);
		int[] modes = { AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE };
		for (int mode : modes)
		{
			audio.setRingerMode(mode);
			// Silent and vibrate both count as muted; only normal does not.
			boolean muted = mode != AudioManager.RINGER_MODE_NORMAL;
			assertEquals(muted, DeviceUtils.IsDeviceMuted());
			// Cleared each round so the match finds this frame's line and not an earlier one.
			ShadowLog.clear();
			renderer.onDrawFrame(null);
			assertTrue(engineLog().stream().anyMatch(line -> line.startsWith("utopiaUpdateAndRender(" + (muted ? 1 : 0) + ")")));
		}
	}

	@Test
	public void analyticsLogsOnlyWhileItsSessionIsOpen()
	{
		// No session is open yet, so the event is dropped and nothing is logged.
		utFlurryInterface.onFlurryEvent("dropped", new String[0], new String[0], 0);
		assertTrue(logOf("FlurryAgent").isEmpty());

		System.setProperty("utopia.flurryKey", "KEY");
		// With a key set, a stop and restart opens a session with that key, and analytics init
		// reports 1 instead of 0.
		controller.pause().stop().restart();
		assertTrue(engineLog().contains("utopiaInitAnalytics() = 1"));
		// Both values share the name number and only the later one, 2, is kept, as the expected
		// {number=2} shows.
		utFlurryInterface.onFlurryEvent("page", new String[] { "number", "number" }, new String[] { "1", "2" }, 2);
		utFlurryInterface.onFlurryBeginEvent("reading", new String[] { "page" }, new String[] { "2" }, 1);
		utFlurryInterface.onFlurryEndEvent("reading");
		// Stop ends the session, so the event after it is dropped.
		controller.stop();
		utFlurryInterface.onFlurryEvent("dropped", new String[0], new String[0], 0);

		assertEquals(List.of("session start: KEY", "event: page {number=2}", "timed event begin: reading {page=2}",
				"timed event end: reading", "session end"), logOf("FlurryAgent"));
	}
}
