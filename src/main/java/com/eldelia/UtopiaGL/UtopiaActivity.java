/*
 * Hosts a native engine inside an Android activity: it shows an AppGLSurfaceView and forwards
 * lifecycle changes, the back key and accelerometer readings to the native side through JNILib.
 * onCreate first hands the native side the files directory, the APK path with the offsets and
 * lengths of two embedded assets, the activity and the language code, and only then builds the GL
 * view. onResume and onPause pair sensor registration with the view's own resume and pause.
 * Accelerometer samples are scaled to units of gravity, rotated to match the current display
 * rotation and queued on the view as native events. onDestroy queues the native shutdown on the
 * view and then kills the process.
 */
package com.eldelia.UtopiaGL;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.lang.reflect.Method;

public abstract class UtopiaActivity extends Activity implements SensorEventListener, MuteChecker 
{
			
	private AppGLSurfaceView _glView;
	private SensorManager _sensorManager;
	private Sensor _accelerometer;
	/**
	 * Set in onCreate, so it refers to the most recently created instance of any subclass.
	 */
	public static UtopiaActivity thiz = null;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity; openURL posts the browser launch through it.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public boolean isAudioMuted() {
		// Silent and vibrate modes both count as muted; normal mode and any other ringer value
		// return false. The audio manager is fetched on first use and reused afterwards.
		boolean b_ret = false;
		
		if(mAudioManager == null)
			mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		
		switch (mAudioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			// silent mode
			b_ret = true;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			// normal mode
			b_ret = false;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			// vibrate mode
			b_ret = true;
			break;
		default:

		}
		return b_ret;
	}
	
	/**
	 * Returns false when there is no active network; otherwise true only if that network is
	 * connected or connecting.
	 */
	private boolean isNetworkAvailable() 
	{
	    ConnectivityManager connectivityManager =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return ((activeNetworkInfo != null) && activeNetworkInfo.isConnectedOrConnecting());
	}
	
	public void openURL(final String url)
	{
		try {
			// With no network, no intent is started; an alert built from native strings is shown
			// instead, and any exception is only logged.
			if(isNetworkAvailable())
				mHandler.post(new OpenBrowserRunnable(url));
			else
				DeviceUtils.DisplayInfoAlert(null, JNILib.utopiaGetString(utCommonStrings.U_STR_NO_INTERNET_ALERT_MESSAGE), JNILib.utopiaGetString(utCommonStrings.U_STR_OK));
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Holds where one asset lies inside the APK; if the asset cannot be opened, both values stay
	 * 0.
	 */
	protected class EmbeddedFileDescriptor
	{
		private long embeddedFileOffset = 0;
		private long embeddedFileLength = 0;

		public EmbeddedFileDescriptor()
		{
		}
		
		public long getOffset()
		{
			return embeddedFileOffset;
		}
		
		public long getLength()
		{
			return embeddedFileLength;
		}
		
		public EmbeddedFileDescriptor invoke(String targetFile)
		{
			AssetManager assetManager = getAssets();
			try { // embedded resource file open
				AssetFileDescriptor	assFD = assetManager.openFd(targetFile);
				
				if(assFD !=null)
				{
					// The start offset is measured from the beginning of the file that backs the
					// asset, which is why it is paired with the APK path.
					embeddedFileOffset = assFD.getStartOffset();
					embeddedFileLength = assFD.getLength();

					assFD.close();
				}
				
			} catch (IOException e) {
				Log.e(TAG,"Failed to locate res file: "+targetFile);
			}
			return this;
		}
	}
	

	/**
	 * Returns the installed APK's sourceDir, or null if the package lookup fails.
	 */
	protected String GetResAPKFilePath()
	{
		String ret = null;
		PackageManager packMgmr = getPackageManager();
		try {
			ApplicationInfo appInfo=packMgmr.getApplicationInfo(getPackageName(), 0);
			ret = appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"Failed to locate apk");
		}
		return ret;
	}

	protected void PreInitUtopiaFileSystem()
	{
		String resApkFilePath = GetResAPKFilePath();

		EmbeddedFileDescriptor resFileDesc = new EmbeddedFileDescriptor().invoke("res0.mp3");
		EmbeddedFileDescriptor uresFileDesc = new EmbeddedFileDescriptor().invoke("ures0.mp3");

		// Both resource sets point into the same APK file; a missing asset is passed on with
		// offset 0 and length 0.
		JNILib.utopiaPreInitFileSystemParameters(
				getFilesDir().toString(),
				resApkFilePath,
				resFileDesc.getOffset(),
				resFileDesc.getLength(),
				resApkFilePath,
				uresFileDesc.getOffset(),
				uresFileDesc.getLength());
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        
        // Assigned before any native pre-init call, so the static reference is already set when
        // the native side receives the activity.
        thiz = this;
 
        _sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        _accelerometer = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    	        
        PreInitUtopiaFileSystem();   
        JNILib.utopiaPreInitSetActivity(this);
        JNILib.utopiaPreInitSetLocale(java.util.Locale.getDefault().getLanguage());
		    	
    	_glView = new AppGLSurfaceView(this,this);
        
        setContentView(_glView);
        
        // The screen stays on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// The native teardown and the release of the activity reference are queued on the GL view
    	// rather than called here directly.
    	_glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				JNILib.utopiaDone();
				JNILib.utopiaDeleteActivityGlobalRef();
			}
		});
    	
    	// Ends this process and every thread in it, native threads included.
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    @Override
    protected void onPause() 
    {
    	super.onPause();
    	// Dialogs are dismissed in both onPause and onStop.
    	DeviceUtils.DismissDialog();
    	_glView.onPause();
    	// Matched by the registration in onResume, so no samples arrive while the activity is
    	// paused.
    	_sensorManager.unregisterListener(this);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
		try {
			// to start flurry tracking
			JNILib.utopiaInitAnalytics();			
		} catch (Exception e) {
			Log.e(TAG,"Exception caught starting flurry: "+e.toString());
		}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	_glView.onResume();
    	
    	_sensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	DeviceUtils.DismissDialog();
    	
		try {
			// to stop flurry tracking
			JNILib.utopiaFreeAnalytics();			
		} catch (Exception e) {
			Log.e(TAG,"Exception caught stopping flurry: "+e.toString());
		}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercept the back button and pass it to the native side as a key event
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Only the press is forwarded, with value 1, and it is consumed by returning true;
        	// every other key goes to the default handling.
        	_glView.queueNativeAddEvent(JNILib.UT_EVENT_KEY, event.getEventTime(), JNILib.UT_KEY_BACK_BUTTON, 1, 0, 0.f, 0.f, 0.f, 0.f);
        } else {
        	return super.onKeyDown(keyCode, event);
        }
        return true;
    }
  
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    // SensorListener methods start here
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
        	// Dividing by -9.81 turns m/s² into units of gravity with the sign flipped: a phone
        	// lying face up reports about 9.81 on z, which becomes about -1.
        	float [] canonAccelerometerVec = {
                    event.values[0] / -9.81f,   // X axis (-(-9.81) to (-9.81))
                    event.values[1] / -9.81f,   // Y axis
                    event.values[2] / -9.81f }; // Z axis
            
            float [] worldAccelerometerVec = {0f, 0f, 0f};
        	// The rotation selects one of four axis mappings; z is never remapped.
        	canonicalToWorld( worldAccelerometerVec, canonAccelerometerVec, getCurrentOrientation() );
        	 
			_glView.queueNativeAddEvent(JNILib.UT_EVENT_ACCEL,event.timestamp, 0, 0, 0, worldAccelerometerVec[0], worldAccelerometerVec[1], worldAccelerometerVec[2], 0.f);
        }
    }

    // Transform from the device's canonical coords to world coords
    // using the android concept of display rotation
    static void canonicalToWorld( float[] worldVec, float[] canVec, int displayRotation ){
    	// The index must be a Surface.ROTATION_* value, 0 to 3. For ROTATION_90 the entry (-1, 1,
    	// 1, 0) gives world x = -canonical y and world y = canonical x.
    	AxisSwap as = _axisSwap[displayRotation];
    	
        worldVec[0] = as.negateX * canVec[as.xSrc];
        worldVec[1] = as.negateY * canVec[as.ySrc];
        worldVec[2] = canVec[2];
    }
    
    // Used for transforming from the device's coords to world coords
    // using the android concept of display rotation
    static class AxisSwap {
        /**
         * nx and ny are ±1 sign factors; x and y are the canonical indices that feed world x and
         * world y.
         */
        AxisSwap( int nx, int ny, int x, int y ){
            negateX = nx;
            negateY = ny;
            
            xSrc = x;
            ySrc = y;
        }
        
        int negateX;
        int negateY;

        int xSrc;
        int ySrc;
    }

    // Each element in the array describes the axis and direction
    // post a rotation.
    static final AxisSwap[] _axisSwap = {
            new AxisSwap( 1,  1,  0,  1 ),     // ROTATION_0
            new AxisSwap( -1,  1,  1,  0 ),     // ROTATION_90
            new AxisSwap( -1, -1,  0,  1 ),     // ROTATION_180
            new AxisSwap( 1, -1,  1,  0 )      // ROTATION_270
          };
    
    /**
     * Found by reflection once and shared by all instances through this static field.
     */
    private static Method getRotation = null;

    // Return the current orientation of the device using
    // the Android concept.
    public int getCurrentOrientation(){
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	int orientation = Surface.ROTATION_0;
    	
    	if(null == getRotation)
    	{
    		String rotFnName = "getRotation";
    		
    		// getDeclaredMethods lists only methods declared directly on the runtime Display
    		// class. If that class declares none named getRotation, the field stays null and the
    		// search is repeated on every call.
    		Class<? extends Display> c = wm.getDefaultDisplay().getClass();
            for ( Method method : c.getDeclaredMethods() )
            {
            	if(method.getName().equals(rotFnName))
            	{
            		getRotation = method;
            		break;
            	}
            }
    	}

        Display display = wm.getDefaultDisplay();

        if(getRotation != null) 
        {
        	try {
				// If the reflective call throws, orientation stays ROTATION_0.
				orientation = (Integer) getRotation.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else
        {
        	// Used when no method was found by reflection.
        	orientation = display.getRotation();
        }

        return orientation;
    }
    
    /**
     * Opens the URL in whatever activity handles a VIEW intent, in a new task; a parse or launch
     * failure is only logged.
     */
    class OpenBrowserRunnable implements Runnable 
	{
		private final String _url;
		
		public OpenBrowserRunnable(String url)
		{
			_url = url;
		}

		@Override
		public void run()
		{
			try {
				Uri uriUrl = Uri.parse(_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG,e.getMessage());
			}
		}
	}
    
    protected static String TAG = "utopia";
    /**
     * Created lazily by isAudioMuted and reused on later calls.
     */
    private AudioManager mAudioManager = null;
}
