package com.eldelia.UtopiaGL.GooglePlay;

import com.eldelia.UtopiaGL.UtopiaActivity;

//--------------------------------------------------------------------
// The Google Play flavor of the Utopia engine's main activity.
//--------------------------------------------------------------------
public abstract class GooglePlayActivity extends UtopiaActivity
{
}
