package com.eldelia.UtopiaGL;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * GL view that forwards lifecycle and touch input to the engine as queued events and keeps the
 * system bar in low-profile mode.
 */
class AppGLSurfaceView extends GLSurfaceView
{
	private Handler mHandler;
	
	public AppGLSurfaceView(Context context, MuteChecker muteChecker)
	{
		super(context);
		
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		_renderer = new AppRenderer((Activity)context, muteChecker);
		
		setRenderer(_renderer);
		
		// Handler binds to the looper of the constructing thread, and the bar timer runs there, so
		// construct this view on the UI thread.
		mHandler = new Handler();
		ResetHandler();
	}
	
    @Override
    public void onPause()
    {
    	// Need to notify the main thread that we've paused before the underlying GL back is destroyed.
    	queueNativeAddEvent(JNILib.UT_EVENT_COMMAND_SUSPEND, 0, 0, 0, 0, 0.0f, 0.0f, 0.0f, 0.0f);
    	
    	// Stop the system bar timer; onResume starts it again.
    	mHandler.removeCallbacks(mTimeOutSystemBar);
    	
    	super.onPause();
    }
	
    @Override
    public void onResume()
    {
    	ResetHandler();
    	
    	// Notify the main thread that we've resumed.
    	queueNativeAddEvent(JNILib.UT_EVENT_COMMAND_RESUME, 0, 0, 0, 0, 0.0f, 0.0f, 0.0f, 0.0f);
    	
    	super.onResume();
    }

	//Respond to touch events by queuing them up and passing into the utopia event management system.    
	public boolean onTouchEvent(MotionEvent event)
	{
		hideSystemBar();
		ResetHandler();
		
		// getPointerId maps the pointer index to the stable id the engine
		// tracks. For example, action 0x0106 gives ACTION_POINTER_UP (6) for index 1.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				
		switch( action )
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				queueNativeAddEvent(JNILib.UT_EVENT_TOUCH, event.getEventTime(),
								    event.getPointerId(pointerIndex), JNILib.UT_TOUCH_BEGAN, 1,
								    event.getX(pointerIndex), event.getY(pointerIndex),
								    0.0f, 0.0f );
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			{
				queueNativeAddEvent(JNILib.UT_EVENT_TOUCH, event.getEventTime(),
									event.getPointerId(pointerIndex), JNILib.UT_TOUCH_ENDED, 1,
									event.getX(pointerIndex), event.getY(pointerIndex),
									0.0f, 0.0f );
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				// Cancel every touch registered.
				queueNativeAddEvent(JNILib.UT_EVENT_TOUCH, event.getEventTime(),
									0, JNILib.UT_TOUCH_ALL_CANCELLED, 1,
						    		0.0f, 0.0f,
									0.0f, 0.0f );

				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				// Process historical data.
				for( int c = 0; c < event.getPointerCount(); c++ )
				{
					int pointerId = event.getPointerId(c);
					// History holds samples batched since the previous move; they are queued
					// oldest first, then the current sample, so the engine sees every step in time
					// order.
					for( int i = 0; i < event.getHistorySize(); i++ )
					{
						queueNativeAddEvent(JNILib.UT_EVENT_TOUCH, event.getHistoricalEventTime(i),
								pointerId, JNILib.UT_TOUCH_MOVED, 1,
								event.getHistoricalX(c, i), event.getHistoricalY(c, i),
								0.0f, 0.0f );
					}
					
					queueNativeAddEvent(JNILib.UT_EVENT_TOUCH, event.getEventTime(),
							pointerId, JNILib.UT_TOUCH_MOVED, 1,
							event.getX(c), event.getY(c),
							0.0f, 0.0f );
				}

				break;
			}
		}
		
	    // Return that we've processed this event
	    return true;
	} 
	
	/**
	 * Runs the native call on the GL thread through queueEvent, so input and lifecycle events stay
	 * ordered with rendering.
	 */
	public void queueNativeAddEvent(final int type,
                                    final long time,
                                    final int nParam1,
                                    final int nParam2,
                                    final int nParam3,
                                    final float fParam1,
                                    final float fParam2,
                                    final float fParam3,
                                    final float fParam4)
	{ 
		this.queueEvent(new EventRunnable(type, time, nParam1, nParam2, nParam3, fParam1, fParam2, fParam3, fParam4)
		{	
			@Override
			public void run()
			{
				JNILib.utopiaAddEvent(type,  time, nParam1, nParam2, nParam3, fParam1, fParam2, fParam3, fParam4);
			}
		});
	}

	// Switch the system bar into low profile mode.  
	public void hideSystemBar()
	{
		// Only do this on LowProfile supported versions. 
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
		{
	   		// Any other visibility flags are replaced, since both the comparison and the set use
	   		// LOW_PROFILE alone.
	   		if( getSystemUiVisibility() != View.SYSTEM_UI_FLAG_LOW_PROFILE )
	   			setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);			
		}
	}
	
	// Our variable holding the renderer's reference.
	private AppRenderer _renderer;

	/**
	 * Self-rescheduling: after the first post, the bar is hidden again every 5000 ms until the
	 * callbacks are removed.
	 */
	private Runnable mTimeOutSystemBar = new Runnable() {
		@Override
		public void run()
		{
			hideSystemBar();
			
			// Re-schedule after 5 more seconds.
			mHandler.postDelayed(mTimeOutSystemBar, 5000);
		}
	};
	
	private void ResetHandler()
	{
		// Schedule the next system hide, 5 seconds from now.  
		// We use this approach so that when the user quickly
		// draws the system bar and then releases it, we don't 
		// take it immediately away again.  Makes it easier for
		// the player to see the bar, so they know that it's there
		// in case it touches a button.
		mHandler.removeCallbacks(mTimeOutSystemBar);
		// removeCallbacks first keeps at most one timer pending; without it each touch would start
		// another 5-second loop.
		mHandler.postDelayed(mTimeOutSystemBar, 5000);		
	}
}
