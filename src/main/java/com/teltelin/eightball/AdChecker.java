package com.teltelin.eightball;

import android.content.Context;

/**
 * Tells whether an interstitial may show now.
 */
class AdChecker {

    static boolean isReady(Context context) {
        return Prefs.getFlag("inter", context);
    }
}
