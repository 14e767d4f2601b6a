/*
 * Routes a tap on the reward row to the activity's watch-ad dialog, which offers a rewarded ad.
 */
package com.teltelin.eightball;

import android.view.View;

class WatchAdClickListener implements View.OnClickListener {

    final MainActivity activity;

    WatchAdClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.showWatchAdDialog();
    }
}
