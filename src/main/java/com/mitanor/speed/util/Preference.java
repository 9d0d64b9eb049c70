/*
 * Wraps one named, private SharedPreferences file with typed overloads: apply(key, value) writes a
 * single key, and get(key, default) reads it, falling back to the default when the key is absent.
 * For several changes at once, edit() or prefs() give direct access to the same file.
 */
package com.mitanor.speed.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class Preference {
    /**
     * Fixed at construction; every method of this instance reads and writes this one file.
     */
    private SharedPreferences _prefs;

    public Preference(Context ctx, String name) {
        _prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Each overload opens its own editor and applies one key, so n writes cost n apply() calls;
     * apply() is asynchronous, but reads through this instance see the new value at once.
     */
    public void apply(String key, float val) {
        SharedPreferences.Editor editor = _prefs.edit();
        editor.putFloat(key, val);
        editor.apply();
    }

    public void apply(String key, int val) {
        SharedPreferences.Editor editor = _prefs.edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public void apply(String key, long val) {
        SharedPreferences.Editor editor = _prefs.edit();
        editor.putLong(key, val);
        editor.apply();
    }

    public void apply(String key, String val) {
        SharedPreferences.Editor editor = _prefs.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public void apply(String key, Set<String> val) {
        SharedPreferences.Editor editor = _prefs.edit();
        editor.putStringSet(key, val);
        editor.apply();
    }

    public void apply(String key, boolean val) {
        SharedPreferences.Editor editor = _prefs.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    /**
     * Returns a new editor each call; changes made on it persist only after the caller runs
     * apply() or commit() on that same editor.
     */
    public SharedPreferences.Editor edit() {
        return _prefs.edit();
    }

    /**
     * If the key is stored with a different type, SharedPreferences throws ClassCastException
     * instead of returning defValue.
     */
    public float get(String key, float defValue) {
        return _prefs.getFloat(key, defValue);
    }

    public int get(String key, int defValue) {
        return  _prefs.getInt(key, defValue);
    }

    public long get(String key, long defValue) {
        return _prefs.getLong(key, defValue);
    }

    public String get(String key, String defValue) {
        return _prefs.getString(key, defValue);
    }

    public Set<String> get(String key, Set<String> defValue) {
        return _prefs.getStringSet(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return _prefs.getBoolean(key, defValue);
    }

    public SharedPreferences prefs() {
        return _prefs;
    }
}
