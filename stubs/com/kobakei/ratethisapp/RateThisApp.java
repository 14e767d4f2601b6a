/*
 * Stand-in for the RateThisApp library, which no registry serves: only the members this app calls.
 * onStart counts launches and keeps the first launch time; showRateDialogIfNeeded asks for a rating
 * once enough launches or days have passed, and never again after "No, thanks".
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    /**
     * The stub fixes these thresholds at 5 launches or 3 days; the library takes them from a
     * Config passed to RateThisApp.init, which this stub does not have.
     */
    static final int LAUNCHES = 5;
    static final long DAYS_MS = 3 * 24 * 60 * 60 * 1000L;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);
    }

    public static void onStart(Context context) {
        SharedPreferences p = prefs(context);
        p.edit().putInt("launches", p.getInt("launches", 0) + 1)
                .putLong("first", p.getLong("first", System.currentTimeMillis())).apply();
    }

    public static boolean showRateDialogIfNeeded(final Context context) {
        final SharedPreferences p = prefs(context);
        if (p.getBoolean("never", false) || (p.getInt("launches", 0) < LAUNCHES
                && System.currentTimeMillis() - p.getLong("first", System.currentTimeMillis()) < DAYS_MS)) {
            return false;
        }
        new AlertDialog.Builder(context).setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        p.edit().putBoolean("never", true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        p.edit().putInt("launches", 0).putLong("first", System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        p.edit().putBoolean("never", true).apply();
                    }
                }).show();
        return true;
    }
}
