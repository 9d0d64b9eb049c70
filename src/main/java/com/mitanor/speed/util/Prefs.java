/*
 * Gives static, app-wide access to a single Preference instance, forwarding every get and set to
 * it. One of the init overloads must run first; until then _prefs is null and every other call
 * throws NullPointerException.
 */
package com.mitanor.speed.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class Prefs {
    /**
     * Shared by all callers; a later init call replaces it, so later reads and writes use the new
     * file.
     */
    private static Preference _prefs;

    public static float get(String key, float defValue) {
        return _prefs.get(key, defValue);
    }

    public static int get(String key, int defValue) {
        return  _prefs.get(key, defValue);
    }

    public static long get(String key, long defValue) {
        return _prefs.get(key, defValue);
    }

    public static String get(String key, String defValue) {
        return _prefs.get(key, defValue);
    }

    public static Set<String> get(String key, Set<String> defValue) {
        return _prefs.get(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return _prefs.get(key, defValue);
    }

    public static void init(Context ctx) {
        // Uses the package name as the file name, e.g. "com.example.app" for that package.
        _prefs = new Preference(ctx, ctx.getPackageName());
    }

    /**
     * Takes an explicit file name, which is needed when several preference files are in use.
     */
    public static void init(Context ctx, String name) {
        _prefs = new Preference(ctx, name);
    }

    public static SharedPreferences prefs() {
        return _prefs.prefs();
    }

    public static void set(String key, float val) {
        _prefs.apply(key, val);
    }

    public static void set(String key, int val) {
        _prefs.apply(key, val);
    }

    public static void set(String key, long val) {
        _prefs.apply(key, val);
    }

    public static void set(String key, String val) {
        _prefs.apply(key, val);
    }

    public static void set(String key, Set<String> val) {
        _prefs.apply(key, val);
    }

    public static void set(String key, boolean val) {
        _prefs.apply(key, val);
    }
}
