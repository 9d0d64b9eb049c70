/*
 * Static facade that keeps one FloatingMenu for the current activity and tracks whether its icon
 * should be visible. show creates a new menu when none exists or the activity has changed. It
 * initialises Prefs first because the FloatingMenu constructor reads saved positions.
 * MitanorSpeed.onResume reads isIconShowing to restore the icon.
 */
package com.mitanor.speed.ui.floating;

import android.app.Activity;

import com.mitanor.speed.util.Prefs;

public class Floating {
    private static FloatingMenu _floating;
    /**
     * Encoded by FloatingMenu as row * 10 + col for the screen zone where the icon was dropped.
     */
    public static int gravity;
    public static MenuPoint menuPoint;
    public static boolean isIconShowing = false;

    public static class MenuPoint {
        public int x = 0;
        public int y = 0;

        public MenuPoint() {

        }

        public MenuPoint(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Resets isIconShowing so that a later onResume does not try to show a disposed icon.
     */
    public static void dispose() {
        if (_floating != null) {
            _floating.dispose();
            _floating = null;
            isIconShowing = false;
        }
    }

    /**
     * Requires show to have created the menu first. Hiding leaves isIconShowing true, so onResume
     * shows the icon again.
     */
    public static void iconDismiss() {
        _floating.dismiss();
    }

    public static void iconShow() {
        _floating.show();
        isIconShowing = true;
    }

    public static void onDestroy() {
        dispose();
    }

    public static void show(Activity activity, String noticeUrl, String recommendAppUrl, boolean enableSpeed) {
        if (_floating == null || _floating._activity != activity) {
            // The old menu is disposed only while its activity is still alive; a menu whose
            // activity is destroyed is replaced without dispose.
            if (_floating != null && !_floating._activity.isDestroyed()) {
                dispose();
            }
            Prefs.init(activity);

            _floating = new FloatingMenu(activity, noticeUrl, recommendAppUrl, enableSpeed);
        }

        iconShow();
    }
}
