/*
 * Wraps the Flurry analytics agent behind static methods. A shared m_isActive flag, set by
 * initFlurry and cleared by freeFlurry, gates every event call. Sessions use UtopiaActivity.thiz,
 * so initFlurry must run after onCreate.
 */
package com.eldelia.UtopiaGL;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class utFlurryInterface 
{
	private static boolean m_isActive;
	
	public static boolean IsActive() {
		return m_isActive;
	}
	
	public static void initFlurry(String key)
	{
		FlurryAgent.onStartSession(UtopiaActivity.thiz,key);
		m_isActive=true;
	}
	public static void freeFlurry()
	{
		if(m_isActive)
			FlurryAgent.onEndSession(UtopiaActivity.thiz);
		m_isActive = false;
	}
	
	/**
	 * Only the first numValues key/value pairs are copied, and a repeated key keeps its last
	 * value.
	 */
	public static void onFlurryEvent(String eventId, String[] keys, String[] values, int numValues) {
		if(m_isActive)
		{
			Map<String, String> flurryEntries = new HashMap<String, String>();
			for(int i = 0; i < numValues; i++) {
				flurryEntries.put(keys[i], values[i]);
			}
			
			FlurryAgent.logEvent(eventId,flurryEntries);
		}
	}
	
	public static void onFlurryBeginEvent(String eventId, String[] keys, String[] values, int numValues) {
		if(m_isActive)
		{
			Map<String, String> flurryEntries = new HashMap<String, String>();
			for(int i = 0; i < numValues; i++) {
				flurryEntries.put(keys[i], values[i]);
			}
			
			// The true flag makes this a timed event that stays open until onFlurryEndEvent is
			// called with the same eventId.
			FlurryAgent.logEvent(eventId,flurryEntries,true);
		}
	}
	
	public static void onFlurryEndEvent(String eventId) {
		if(m_isActive)
		{
			FlurryAgent.endTimedEvent(eventId);
		}
	}
}
