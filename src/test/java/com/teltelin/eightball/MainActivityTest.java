/*
 * Drives MainActivity under Robolectric and checks its screen, counters and Prefs after taps,
 * shakes, language picks, ad and purchase flows. setUp resets state that outlives a test, such as
 * the default locale and the static fields of Ads and Billing. Each test opens the activity
 * through start, which runs the main looper so work posted during startup is done before any
 * assertion. idleFor advances the looper clock so timed fades and slides finish. shake feeds
 * accelerometer readings to the registered listeners.
 */
package com.teltelin.eightball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.Ads;
import standin.Billing;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private SensorManager sensors;

    @Before
    public void setUp() {
        // Locale is JVM-wide and one test sets Germany; resetting it to US keeps the first-run
        // language pick English, as the launcher test expects.
        Locale.setDefault(Locale.US);
        // Robolectric's media player needs info for a data source before it can prepare; 60000 ms
        // duration with no preparation delay lets music and answer sounds start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer so getDefaultSensor finds one, both for the activity's
        // listener and for the events shake sends.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Ads and Billing keep their state in static fields that survive from test to test, so
        // each test starts owning no product, with no ad loaded and zero interstitials counted.
        Billing.ownForTest();
        Ads.loadForTest(false, false);
        Ads.interstitialsShown = 0;
    }

    private MainActivity start(Intent intent) {
        // setup drives create, start and resume and makes the activity visible; idle then runs
        // what was posted to the main looper, such as Billing's price answers.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sends one reading with x and y at 0, so its size is z alone.
     */
    private void shake(float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, z}).build());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void startsInEnglishWithStarsCountVersionAndMusic() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("en", Prefs.getLanguage(app));
        assertEquals("English", text(activity.language));
        // Fresh preferences give Prefs.getRemaining its default, FREE_ANSWERS, hence 10.
        assertEquals("10 answers left", text(activity.remaining));
        assertEquals("1.3", text(activity.version));
        assertEquals(1, activity.starLayout.getChildCount());
        assertTrue(activity.musicPlayer.isPlaying());
        assertEquals(View.GONE, activity.answerLayout.getVisibility());
        assertEquals(View.GONE, activity.customAdLayout.getVisibility());
    }

    @Test
    public void firstRunTakesTheDeviceLanguageWhenListed() {
        // Prefs.getLanguage returns its empty default before any pick, and this is when the test
        // expects the device locale, here German, to be adopted and saved.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("Deutsch", text(start(null).language));
        assertEquals("de", Prefs.getLanguage(app));
    }

    @Test
    public void tapRevealsAnAnswerThenFadesAndListensAgain() {
        MainActivity activity = start(null);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Set after start, so the music player made during start is not collected and
        // players.get(0) is the first player the tap creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        activity.ball.performClick();
        assertEquals(R.raw.bolum_gecme, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(View.VISIBLE, activity.answerLayout.getVisibility());
        assertTrue(Arrays.asList(activity.answers).contains(text(activity.text)));
        // One answer takes one from the saved count: 10 becomes 9.
        assertEquals(9, Prefs.getRemaining(app));
        // While an answer shows, the sensor listener is expected to be unregistered, so shakes
        // cannot start another answer.
        assertFalse(shadowOf(sensors).getListeners().size() > 0);
        // The wait is on the looper clock: 1777 + 3000 = 4777 ms until the answer hides, then 1777
        // ms more, 6554 ms in all, until the new count shows and the listener is back; the
        // interstitial test waits this total per answer.
        idleFor(1777 + 3000);
        assertEquals(View.GONE, activity.answerLayout.getVisibility());
        idleFor(1777);
        assertEquals("9 answers left", text(activity.remaining));
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void shakeAboveNineRevealsButNotWhileSettingsAreOpen() {
        MainActivity activity = start(null);
        // A z of 18.3 is expected to reveal nothing; 40 is ignored while settings are open, and 90
        // reveals once they are closed.
        shake(9.8f + 8.5f);
        assertEquals(View.GONE, activity.answerLayout.getVisibility());
        activity.settingsMenu.performClick();
        shake(40);
        assertEquals(View.GONE, activity.answerLayout.getVisibility());
        activity.closeButton.performClick();
        shake(90);
        assertEquals(View.VISIBLE, activity.answerLayout.getVisibility());
    }

    @Test
    public void settingsPanelSlidesInAndOut() {
        MainActivity activity = start(null);
        activity.settingsMenu.performClick();
        idleFor(300);
        assertEquals(View.VISIBLE, activity.settingsLayout.getVisibility());
        assertEquals(0f, activity.settingsLayout.getTranslationY(), 0.1f);
        activity.closeButton.performClick();
        idleFor(300);
        assertEquals(-activity.container.getHeight(), activity.settingsLayout.getTranslationY(), 0.1f);
        // Checked after the slide-out so the expected -height is not a trivial 0 that an untouched
        // view would also match.
        assertTrue(activity.container.getHeight() > 0);
    }

    @Test
    public void soundSwitchStopsTheMusicAndIsKept() {
        MainActivity activity = start(null);
        activity.soundSwitch.performClick();
        assertFalse(activity.musicPlayer.isPlaying());
        // A second activity reads the saved sound setting; with it off no music player is made,
        // and turning the switch on makes and starts one.
        MainActivity again = start(null);
        assertFalse(again.soundSwitch.isChecked());
        assertEquals(null, again.musicPlayer);
        again.soundSwitch.performClick();
        assertTrue(again.musicPlayer.isPlaying());
    }

    @Test
    public void shareFeedbackAndRateStartTheirIntents() {
        MainActivity activity = start(null);
        activity.share.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share is wrapped in a chooser, so the SEND intent is read from its EXTRA_INTENT; the
        // feedback mail is wrapped the same way.
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        activity.sendFeedback.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Feedback for Magic 8 Ball", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        activity.rate.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.teltelin.eightball",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void languagePickRestartsInThatLanguageAndBackOrOverlayCloseTheList() {
        MainActivity activity = start(null);
        activity.language.performClick();
        assertEquals(View.VISIBLE, activity.languageOverlay.getVisibility());
        // Back is expected to close the open list rather than finish the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.languageOverlay.getVisibility());
        assertFalse(activity.isFinishing());
        activity.langLayout.performClick();
        activity.languageOverlay.performClick();
        assertEquals(View.GONE, activity.languageOverlay.getVisibility());

        // Picking position 0 saves that language and finishes; the intent started next is fed to
        // start, which plays out the restart in that language.
        activity.languageList.performItemClick(null, 0, 0);
        assertTrue(activity.isFinishing());
        MainActivity german = start(shadowOf(activity).getNextStartedActivity());
        assertEquals("Deutsch", text(german.language));
        assertEquals("Stelle eine Frage, dann schüttle das Handy oder tippe auf die Kugel", text(german.tap));
        assertEquals("10 Antworten übrig", text(german.remaining));

        german.languageList.performItemClick(null, 11, 11);
        MainActivity taiwan = start(shadowOf(german).getNextStartedActivity());
        assertEquals("提出問題，然後搖動手機或點一下球", text(taiwan.tap));
    }

    @Test
    public void noAnswersLeftShowsTheWatchAdDialogUnlessUnlimited() {
        // Set before start so the activity starts with no answers left.
        Prefs.setRemaining(0, app);
        MainActivity activity = start(null);
        activity.tap.performClick();
        assertEquals(View.GONE, activity.answerLayout.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // button2 is the dialog's negative button and button1, used in the next test, its positive
        // one; declining leaves the count at 0.
        dialog.findViewById(android.R.id.button2).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, Prefs.getRemaining(app));

        // The unlimited flag is read at tap time, so the same activity answers even with 0 left.
        Prefs.setUnlimited(true, app);
        activity.tap.performClick();
        assertEquals(View.VISIBLE, activity.answerLayout.getVisibility());
    }

    @Test
    public void watchingARewardedAdRefillsTheCountAndWithoutOneNothingChanges() {
        Prefs.setRemaining(0, app);
        MainActivity activity = start(null);
        activity.tap.performClick();
        // No rewarded ad is loaded, so Ads.showRewarded returns false, the reward never runs and
        // the count stays 0.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals(0, Prefs.getRemaining(app));
        assertEquals("No ad is ready, try again later", text((TextView) ShadowToast.getLatestToast().getView()));

        // With a rewarded ad loaded, Ads.requestRewarded posts its callback, which start's idle
        // runs, so the rewarded row shows; showRewarded then runs the reward at once, refilling
        // the count to FREE_ANSWERS.
        Ads.loadForTest(false, true);
        activity = start(null);
        assertEquals(View.VISIBLE, activity.rewardedLayout.getVisibility());
        activity.rewardedLayout.performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals(Prefs.FREE_ANSWERS, Prefs.getRemaining(app));
        assertEquals("10 answers left", text(activity.remaining));
    }

    @Test
    public void purchasesAnsweredUnpaidGrantNothingAndRestoreTakesWhatIsOwned() {
        MainActivity activity = start(null);
        // Prices come from Billing's table, posted by queryItems and run during start's idle.
        assertEquals("$1.99", text(activity.removePrice));
        assertEquals("$2.99", text(activity.limitPrice));
        assertEquals(View.VISIBLE, activity.removeAdsLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.limitLayout.getVisibility());
        // Billing.purchase answers every purchase unpaid, so after idle neither flag is set and
        // the failure toast shows.
        activity.removeAdsButton.performClick();
        activity.limitButton.performClick();
        idle();
        assertFalse(Prefs.isAdsRemoved(app) || Prefs.isUnlimited(app));
        assertEquals("The purchase was not completed", text((TextView) ShadowToast.getLatestToast().getView()));

        // Owning both products makes restore find two in ownedItems, set both flags and hide both
        // purchase rows.
        Billing.ownForTest("eb.remove.ads", "eb.limitless");
        activity.restoreButton.performClick();
        idle();
        assertTrue(Prefs.isAdsRemoved(app) && Prefs.isUnlimited(app));
        assertEquals(View.GONE, activity.removeAdsLayout.getVisibility());
        assertEquals(View.GONE, activity.limitLayout.getVisibility());
        assertEquals("Restored purchases: 2", text((TextView) ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void aFailedPriceQueryShowsNoPurchaseRow() {
        MainActivity activity = start(null);
        // Hidden first so the assertions show that a failed answer does not make the rows visible
        // again.
        activity.removeAdsLayout.setVisibility(View.GONE);
        activity.limitLayout.setVisibility(View.GONE);
        // A response code other than Billing.OK, which is 0, with no details, is a failed query.
        activity.onItemsReady(6, null);
        assertEquals(View.GONE, activity.removeAdsLayout.getVisibility());
        assertEquals(View.GONE, activity.limitLayout.getVisibility());
    }

    @Test
    public void anInterstitialShowsAfterAnAnswerOnlyWhenAllowedAndAdsAreNotRemoved() {
        MainActivity activity = start(null);
        // Run 0 allows interstitials with ads kept, run 1 forbids them, run 2 allows them but ads
        // are removed, so only run 0 should show one. The interstitial is loaded anew each run
        // because showing one clears its loaded flag, and each run waits the full 6554 ms answer
        // cycle so the next tap starts a fresh one.
        for (int run = 0; run < 3; run++) {
            Prefs.setFlag("inter", run != 1, app);
            Prefs.setAdsRemoved(run == 2, app);
            Ads.loadForTest(true, false);
            activity.ball.performClick();
            idleFor(1777 + 3000 + 1777);
        }
        assertEquals(1, Ads.interstitialsShown);
    }

    @Test
    public void aStoredInAppAdShowsOnceAndOpensItsLink() throws Exception {
        new AdStore(app).put("IA_AD", new AdItem("drawable://" + R.drawable.eyeu, "Try it", "https://app.example/ad"));
        MainActivity activity = start(null);
        assertEquals(View.VISIBLE, activity.customAdLayout.getVisibility());
        assertEquals("Try it", text(activity.adDesc));
        // The loader decodes off the main thread, so the test sleeps and idles up to 50 times 100
        // ms, five seconds, before requiring a drawable.
        for (int i = 0; i < 50 && activity.customAdImage.getDrawable() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(activity.customAdImage.getDrawable());
        activity.customAdImage.performClick();
        assertEquals("https://app.example/ad", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.customAdClose.performClick();
        assertEquals(View.GONE, activity.customAdLayout.getVisibility());

        // A stored ad is expected to show only once: the next start shows nothing, yet a new ad
        // stored before a new intent arrives is shown.
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.GONE, next.get().customAdLayout.getVisibility());
        new AdStore(app).put("IA_AD", new AdItem("drawable://" + R.drawable.eyeu, "Again", "https://app.example/2"));
        next.newIntent(new Intent());
        assertEquals("Again", text(next.get().adDesc));
    }
}
