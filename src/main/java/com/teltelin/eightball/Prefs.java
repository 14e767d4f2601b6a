/*
 * Wraps the private "eightball" preferences file in static getters and setters, so each caller
 * passes a Context and no instance is kept. Every setter writes with apply, so a later read in the
 * same process sees the value at once while the disk write finishes in the background. When a key
 * is absent, flags read false, sound reads on, the language reads as an empty string and the
 * remaining count reads FREE_ANSWERS.
 */
package com.teltelin.eightball;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and counters, kept in SharedPreferences.
 */
class Prefs {

    /** Answers a new user starts with, and what a watched rewarded ad gives back. */
    static final int FREE_ANSWERS = 10;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("eightball", Context.MODE_PRIVATE);
    }

    /**
     * Reading a key through getFlag when it holds another type, such as "remaining", makes
     * getBoolean throw ClassCastException.
     */
    static boolean getFlag(String name, Context context) {
        return prefs(context).getBoolean(name, false);
    }

    static void setFlag(String name, boolean value, Context context) {
        prefs(context).edit().putBoolean(name, value).apply();
    }

    /**
     * Sound defaults to true here, while getFlag("sound") would give false for the same missing
     * key; setSoundEnabled writes through setFlag, so both read the same stored value once it is
     * set.
     */
    static boolean isSoundEnabled(Context context) {
        return prefs(context).getBoolean("sound", true);
    }

    static void setSoundEnabled(boolean enabled, Context context) {
        setFlag("sound", enabled, context);
    }

    /**
     * The empty default means no language has been picked yet.
     */
    static String getLanguage(Context context) {
        return prefs(context).getString("language", "");
    }

    static void setLanguage(String code, Context context) {
        prefs(context).edit().putString("language", code).apply();
    }

    static int getRemaining(Context context) {
        return prefs(context).getInt("remaining", FREE_ANSWERS);
    }

    static void setRemaining(int remaining, Context context) {
        prefs(context).edit().putInt("remaining", remaining).apply();
    }

    static boolean isAdsRemoved(Context context) {
        return getFlag("adsRemoved", context);
    }

    static void setAdsRemoved(boolean removed, Context context) {
        setFlag("adsRemoved", removed, context);
    }

    static boolean isUnlimited(Context context) {
        return getFlag("unlimited", context);
    }

    static void setUnlimited(boolean unlimited, Context context) {
        setFlag("unlimited", unlimited, context);
    }

    static void setLastAnswerTime(long time, Context context) {
        prefs(context).edit().putLong("lastAnswerTime", time).apply();
    }
}
