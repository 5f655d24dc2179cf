package org.calbevel.decisioncrafting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppPreferences {

    private final Context context;

    public AppPreferences(Context context) {
        this.context = context;
    }

    /**
     * Looked up on every call; writes below use apply(), which saves asynchronously.
     */
    private SharedPreferences getPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs;
    }

    public String getLastVersionName() {
        // Falls back to an empty string when no version has been stored yet.
        String string = getPrefs().getString("lastVersionName", "");
        return string;
    }

    public void setLastVersionCode(int value) {
        getPrefs().edit().putInt("lastVersionCode", value).apply();
    }

    public void setLastVersionName(String value) {
        getPrefs().edit().putString("lastVersionName", value).apply();
    }

    public void setSliderEnabled(boolean value) {
        getPrefs().edit().putBoolean("slider_enabled", value).apply();
    }

    public void setAppIntroCompleted(boolean value) {
        getPrefs().edit().putBoolean("app_intro_completed", value).apply();
    }

    public boolean isSliderEnabled() {
        // The slider counts as enabled until explicitly turned off.
        return getPrefs().getBoolean("slider_enabled", true);
    }

    public void setFirstStart(boolean value) {
        getPrefs().edit().putBoolean("isFirstStart", value).apply();
    }

    public boolean isAppIntroCompleted() {
        // Counts as not completed until explicitly set.
        return getPrefs().getBoolean("app_intro_completed", false);
    }

    public void setReadUpdateNote(boolean value) {
        getPrefs().edit().putBoolean("readUpdateNote", value).apply();
    }

    public boolean isFirstStart() {
        // True until setFirstStart(false) has been stored.
        return getPrefs().getBoolean("isFirstStart", true);
    }
}
