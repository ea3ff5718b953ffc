package com.eldelia.UtopiaGL;

//------------------------------------------------------------------
// A runnable for one engine event, queued to the GL thread. It is built
// with the event's values; the subclass's run() passes them to the engine.
//------------------------------------------------------------------
public abstract class EventRunnable implements Runnable
{
	public EventRunnable(int type, long time, int nParam1, int nParam2, int nParam3,
						 float fParam1, float fParam2, float fParam3, float fParam4)
	{
	}
}
