package com.eldelia.GrimmsRapunzel.GooglePlay;

import com.eldelia.UtopiaGL.GooglePlay.GooglePlayActivity;

//--------------------------------------------------------------------
    // This is the main activity, responsible for starting/closing the Utopia engine. 
    // This is the Google Play flavor of it.
    //--------------------------------------------------------------------

public class AppActivity extends GooglePlayActivity
{
}
