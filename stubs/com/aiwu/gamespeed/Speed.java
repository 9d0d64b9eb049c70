/*
 * Stand-in for the native game-speed engine: the engine is not rebuilt here. It keeps and logs the
 * level it is given, and changes no game's speed.
 */
package com.aiwu.gamespeed;

import android.content.Context;
import android.util.Log;

public class Speed {
    private static final Speed instance = new Speed();
    private int level = 1;

    public static Speed getInstance() {
        return instance;
    }

    public void setSpeed(Context context, int level) {
        this.level = level;
        Log.i("Speed", "speed level " + level);
    }

    public int getSpeed() {
        return level;
    }
}
