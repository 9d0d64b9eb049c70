/*
 * Stand-in for Unity's player activity: the Unity engine is not rebuilt here, so the game's main
 * activity runs on a plain Activity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
