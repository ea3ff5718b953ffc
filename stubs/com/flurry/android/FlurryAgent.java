// Stand-in for the Flurry analytics SDK: the SDK that Maven Central serves lacks
// onStartSession(Context, String). It logs each call to android.util.Log and sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "session start: " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session end");
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		logEvent(eventId, parameters, false);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed)
	{
		Log.i(TAG, (timed ? "timed event begin: " : "event: ") + eventId + " " + parameters);
	}

	public static void endTimedEvent(String eventId)
	{
		Log.i(TAG, "timed event end: " + eventId);
	}
}
