/*
 * Stand-in for Unity's player activity (the engine is a host that is not rebuilt here): it shows a
 * player and makes itself the current activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        UnityPlayer.currentActivity = this;
    }
}
