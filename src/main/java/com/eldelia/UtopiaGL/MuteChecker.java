/*
 * Supplies the mute flag AppRenderer passes to each frame's update.
 */
package com.eldelia.UtopiaGL;

interface MuteChecker
{
	boolean isAudioMuted();
}
