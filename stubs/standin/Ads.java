/*
 * Stand-in for the ad network, which is not rebuilt here: an interstitial and a rewarded ad that
 * can be requested and shown. The network has no ads to fill a request with: an ad is loaded only
 * by a test's own call to loadForTest. A shown rewarded ad reports its reward to the caller.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

public class Ads {

    private static boolean interstitialLoaded;
    private static boolean rewardedLoaded;
    /** How many interstitials were shown, for tests to read. */
    public static int interstitialsShown;

    public static void requestInterstitial() {
    }

    /** Calls onLoaded on the main thread, after the caller returns, once a rewarded ad is loaded. */
    public static void requestRewarded(Runnable onLoaded) {
        if (rewardedLoaded) {
            new Handler(Looper.getMainLooper()).post(onLoaded);
        }
    }

    public static void showInterstitial() {
        if (interstitialLoaded) {
            interstitialLoaded = false;
            interstitialsShown++;
        }
    }

    public static boolean showRewarded(Runnable onReward) {
        if (!rewardedLoaded) {
            return false;
        }
        rewardedLoaded = false;
        onReward.run();
        return true;
    }

    /** For tests only: loads the given ads, as if the network had filled them. */
    public static void loadForTest(boolean interstitial, boolean rewarded) {
        interstitialLoaded = interstitial;
        rewardedLoaded = rewarded;
    }
}
