/*
 * Runs a shake-or-tap answer ball. The accelerometer listener or a tap on the ball calls
 * revealAnswer. That method spends one answer from Prefs unless the user is unlimited, fades in a
 * random string from answers, and starts answerTimer. When the timer finishes, hideAnswer fades
 * the answer out, re-arms the shake listener and may show an interstitial. onCreate applies the
 * language stored in Prefs before setContentView, so the inflated layout and later getString calls
 * use it. Purchases flow from showPurchaseOptions to Billing and back through onItemsReady, and
 * restorePurchases writes what is owned into Prefs.
 */
package com.teltelin.eightball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kobakei.ratethisapp.RateThisApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pddstudio.starview.StarView;

import es.dmoral.toasty.Toasty;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import standin.Ads;
import standin.Billing;
import timber.log.Timber;

public class MainActivity extends AppCompatActivity implements Billing.ItemsListener {

    /**
     * Used for both the fade-in and the fade-out, in milliseconds. Field initializers run in
     * order, so answerTimer below sees 1777 + 3000 = 4777 ms. Changing these later does not change
     * that timer.
     */
    int fadeDuration = 1777;
    int answerDelay = 3000;

    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.rate)
    TextView rate;
    @BindView(R.id.send_feedback)
    TextView sendFeedback;
    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.ad)
    RelativeLayout adLayout;
    @BindView(R.id.answer)
    RelativeLayout answerLayout;
    @BindView(R.id.ball_container)
    RelativeLayout ballContainer;
    @BindView(R.id.bbig)
    ImageView bbig;
    @BindView(R.id.settings)
    ImageView settingsMenu;
    @BindView(R.id.info_container)
    RelativeLayout settingsLayout;
    @BindView(R.id.close)
    ImageView closeButton;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.soundSwitch)
    SwitchCompat soundSwitch;
    @BindView(R.id.share)
    TextView share;
    @BindView(R.id.language)
    TextView language;
    @BindView(R.id.lang_layout)
    RelativeLayout langLayout;
    @BindView(R.id.lang_list_container)
    ListView languageList;
    @BindView(R.id.lang_overlay)
    RelativeLayout languageOverlay;
    @BindView(R.id.starLayout)
    RelativeLayout starLayout;
    @BindView(R.id.remaining)
    TextView remaining;
    @BindView(R.id.removePrice)
    TextView removePrice;
    @BindView(R.id.limitPrice)
    TextView limitPrice;
    @BindView(R.id.rewardedLayout)
    LinearLayout rewardedLayout;
    @BindView(R.id.removeAdsLayout)
    LinearLayout removeAdsLayout;
    @BindView(R.id.limitLayout)
    LinearLayout limitLayout;
    @BindView(R.id.removeAdsButton)
    RelativeLayout removeAdsButton;
    @BindView(R.id.limitButton)
    RelativeLayout limitButton;
    @BindView(R.id.restoreButton)
    TextView restoreButton;

    /**
     * Filled from R.array.answers in onCreate after the locale is set, so the answers are in the
     * chosen language.
     */
    String[] answers;
    /**
     * Must hold the same codes in the same order as languages, because updateLanguageLabel turns
     * an index in this list into an index in languages.
     */
    List<String> languageCodes;
    MediaPlayer musicPlayer;
    CountDownTimer cooldownTimer;
    /**
     * Acceleration magnitudes of the latest and the previous sensor event, in m/s², seeded with
     * standard gravity by registerShakeListener.
     */
    private float currentAcceleration;
    private float previousAcceleration;
    /**
     * Decaying sum of magnitude changes; a shake fires once it passes 9.
     */
    private float shakeLevel;
    private Random random = new Random();
    /**
     * Set while the settings panel is open; the shake listener then ignores motion.
     */
    boolean settingsOpen = false;
    ArrayList<Language> languages = new ArrayList<>();

    @BindView(R.id.tap)
    TextView tap;
    @BindView(R.id.ball)
    ImageView ball;

    @BindView(R.id.customAdLayout)
    ConstraintLayout customAdLayout;
    @BindView(R.id.customAdClose)
    ImageView customAdClose;
    @BindView(R.id.customAdImage)
    ImageView customAdImage;
    @BindView(R.id.adDesc)
    TextView adDesc;

    /**
     * Runs 4777 ms from the start of the fade-in, leaving the answer fully shown for about 3000
     * ms; the one-second ticks do nothing.
     */
    private CountDownTimer answerTimer = new CountDownTimer(fadeDuration + answerDelay, 1000) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            hideAnswer();
        }
    };
    private SensorManager sensorManager;

    private final SensorEventListener shakeListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        // The magnitude is the length of the x, y, z vector. A phone at rest reads about 9.81, so
        // each delta is near 0 and shakeLevel decays by a factor of 0.9 per event. A jolt from 9.8
        // to 20 adds 10.2 and crosses the threshold at once. A swing back down gives a negative
        // delta and lowers the level.
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            previousAcceleration = currentAcceleration;
            currentAcceleration = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = currentAcceleration - previousAcceleration;

            // smoothed change of the acceleration magnitude
            shakeLevel = shakeLevel * 0.9f + delta;

            if (shakeLevel > 9 && !settingsOpen) {
                Timber.d("mAccel " + shakeLevel);

                // Unregistered before revealing so the rest of the same shake cannot fire again;
                // hideAnswer re-registers after the fade-out.
                sensorManager.unregisterListener(shakeListener);
                revealAnswer();
            } else if (settingsOpen) {
                // Cleared while settings are open so motion during that time cannot fire the
                // moment the panel closes.
                shakeLevel = 0;
            }
        }
    };
    /**
     * Dialog texts for showWatchAdDialog, loaded in onCreate once the locale is applied.
     */
    String watchAdText = "";
    String watchText = "";
    String cancelText = "";

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context routes this activity's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Shows the stored in-app ad, if there is one, and then clears it.
     */
    void showCustomAd() {

        try {
            Log.d("DEBUGPOINT", "5");
            AdStore adStore = new AdStore(getApplicationContext());
            // The ad is stored under the key "IA_AD"; a missing entry leaves the layout as it is.
            if (adStore.get("IA_AD") != null) {
                Log.d("DEBUGPOINT", "6");

                final AdItem ad = adStore.get("IA_AD");

                // The image loads asynchronously into customAdImage while the layout is already
                // visible.
                ImageLoader.getInstance().displayImage(ad.getImageUrl(), customAdImage);
                adDesc.setText(ad.getDescription());

                customAdLayout.setVisibility(View.VISIBLE);
                customAdClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customAdLayout.setVisibility(View.GONE);
                    }
                });
                customAdImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The link is parsed only on tap; a bad link or no app to open it ends
                            // in the catch and nothing happens.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink()));
                            startActivity(browserIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Storing null clears the entry, so each stored ad is shown once; the click
                // listeners keep their own final reference to it.
                adStore.put("IA_AD", null);
            }
            Log.d("DEBUGPOINT", "7");
        } catch (Exception e) {
            Log.d("DEBUGPOINT", "8");
            e.printStackTrace();
        }
    }

    private void requestInterstitialAd() {
        Ads.requestInterstitial();
    }

    /**
     * A new interstitial is requested right after showing one, so refreshAds may have one ready
     * after a later answer.
     */
    private void showInterstitialAd() {
        Ads.showInterstitial();
        requestInterstitialAd();
    }

    /**
     * Billing's answer to showPurchaseOptions: shows the prices and the rows of what is not owned
     * yet. A failure code shows neither row.
     */
    public void onItemsReady(int responseCode, List itemDetails) {
        if (responseCode != Billing.OK) {
            return;
        }
        // Any item whose id is not "eb.remove.ads" writes its price into limitPrice.
        for (Object details : itemDetails) {
            Billing.Item item = (Billing.Item) details;
            (item.id.equals("eb.remove.ads") ? removePrice : limitPrice).setText(item.price);
        }
        // A row is shown only while Prefs says that product is not owned yet, so owned products
        // stay hidden.
        if (!Prefs.isAdsRemoved(this)) {
            removeAdsLayout.setVisibility(View.VISIBLE);
        }
        if (!Prefs.isUnlimited(this)) {
            limitLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity instance receives a new intent, it checks the store again for an ad
        // to show.
        showCustomAd();
    }

    /**
     * Stops and releases any playing music, then starts new music only if sound is enabled. The
     * first call has no player yet, and the empty catch absorbs that failure.
     */
    void updateSound() {
        try {
            musicPlayer.stop();
            musicPlayer.release();
        } catch (Exception e) {
        }
        soundSwitch.setChecked(Prefs.isSoundEnabled(getApplicationContext()));
        // The listener is set again on each call. Toggling stores the choice and calls updateSound
        // again, which stops the old player and starts music only if the switch was turned on.
        // setChecked with an unchanged value does not fire the listener, so this does not loop.
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Prefs.setSoundEnabled(b, getApplicationContext());

                updateSound();
            }
        });

        if (Prefs.isSoundEnabled(getApplicationContext())) {

            musicPlayer = MediaPlayer.create(getApplicationContext(), R.raw.relaxation_music);
            musicPlayer.setLooping(true);
            musicPlayer.start();
        }
    }

    public void watchAd() {
        // showRewarded reports whether an ad could be shown, and the runnable grants the reward.
        // If nothing can be shown, the user gets the no_ad toast instead.
        boolean shown = Ads.showRewarded(new Runnable() {
            @Override
            public void run() {
                onRewardGranted();
            }
        });
        if (!shown) {
            Toasty.normal(getApplicationContext(), getString(R.string.no_ad), Toast.LENGTH_SHORT).show();
        }
    }

    void onRewardGranted() {
        // The count is reset to Prefs.FREE_ANSWERS, not added to: a user with 0 left gets exactly
        // FREE_ANSWERS.
        Prefs.setRemaining(Prefs.FREE_ANSWERS, this);
        remaining.setText(getResources().getString(R.string.remaining_answers, Prefs.getRemaining(MainActivity.this)));
    }

    void updateLanguageLabel(){

        try {
            // For a stored "zh-rTW", indexOf gives 11 and languages.get(11) is the traditional
            // Chinese entry. An unknown code gives -1, get throws, and the label keeps its layout
            // text.
            int langIndex = languageCodes.indexOf(Prefs.getLanguage(MainActivity.this));
            language.setText(languages.get(langIndex).getName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order here must match languageCodes; the adapter shows this list, and click positions
        // index into it.
        languages.clear();
        languages.add(new Language("de", getResources().getString(R.string.german)));
        languages.add(new Language("en", getResources().getString(R.string.english)));
        languages.add(new Language("es", getResources().getString(R.string.spanish)));
        languages.add(new Language("fr", getResources().getString(R.string.french)));
        languages.add(new Language("it", getResources().getString(R.string.italian)));
        languages.add(new Language("nl", getResources().getString(R.string.dutch)));
        languages.add(new Language("pt", getResources().getString(R.string.portuguese)));
        languages.add(new Language("tr", getResources().getString(R.string.turkish)));
        languages.add(new Language("ru", getResources().getString(R.string.russian)));
        languages.add(new Language("zh", getResources().getString(R.string.chinese_simplified)));
        languages.add(new Language("zh-rHK", getResources().getString(R.string.chinese_traditional)));
        languages.add(new Language("zh-rTW", getResources().getString(R.string.chinese_traditional)));
        languages.add(new Language("ko", getResources().getString(R.string.korean)));
        languages.add(new Language("ja", getResources().getString(R.string.japanese)));

        languageCodes = Arrays.asList("de", "en", "es", "fr", "it", "nl", "pt", "tr", "ru", "zh", "zh-rHK", "zh-rTW", "ko", "ja");

        // An empty stored language means no choice has been made yet. The device language is used
        // if listed, otherwise English. Only its two-letter language part is stored, so a Chinese
        // device stores "zh".
        if (Prefs.getLanguage(getApplicationContext()).equals("")) {
            Locale locale = Locale.getDefault();

            if (!languageCodes.contains(locale.getLanguage())) {

                locale = new Locale("en");
            }
            Prefs.setLanguage(locale.getLanguage(), getApplicationContext());
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Updating the base resources before setContentView makes the layout and the getString
            // calls below resolve in this locale.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale(Prefs.getLanguage(getApplicationContext()));

            // The resource-style codes zh-rHK and zh-rTW are not plain language codes, so both map
            // to the traditional Chinese locale constant, and "zh" maps to simplified.
            if(Prefs.getLanguage(getApplicationContext()).equals("zh-rHK") || Prefs.getLanguage(getApplicationContext()).equals("zh-rTW")){

                locale = Locale.TRADITIONAL_CHINESE;

            }else if(Prefs.getLanguage(getApplicationContext()).equals("zh")) {

                locale = Locale.SIMPLIFIED_CHINESE;
            }

            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }


        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        CountryAdapter adapter = new CountryAdapter(MainActivity.this,languages);
        adapter.notifyDataSetChanged();
        languageList.setAdapter(adapter);
        // Picking a language always closes the overlay. A different one is stored, and the
        // activity is finished and restarted with its own intent so onCreate applies the new
        // locale. Picking the current one changes nothing else.
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                languageOverlay.setVisibility(View.GONE);
                if (!(Prefs.getLanguage(MainActivity.this).equals(languages.get(i).getCode()))) {
                    Prefs.setLanguage(languages.get(i).getCode(), MainActivity.this);

                    Intent restartIntent = getIntent();
                    finish();
                    startActivity(restartIntent);
                }
            }
        });

        showCustomAd();

        // If the star background cannot be created, the screen simply has none.
        try {

            final StarView starView = new StarView(this);
            starView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            starView.setAlpha(0.87f);
            starLayout.addView(starView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        answers = getResources().getStringArray(R.array.answers);
        // Shows the stored count; hideAnswer and onRewardGranted rewrite it after it changes.
        remaining.setText(getResources().getString(R.string.remaining_answers, Prefs.getRemaining(MainActivity.this)));

        watchAdText = getResources().getString(R.string.watch_ad);
        watchText = getResources().getString(R.string.watch);
        cancelText = getResources().getString(android.R.string.cancel);


        // The Toasty configuration is process-wide and applies to every Toasty toast after this.
        Toasty.Config.getInstance().setErrorColor(Color.parseColor("#ff3333"))
                .setInfoColor(Color.parseColor("#3399ff"))
                .setSuccessColor(Color.parseColor("#49d049"))
                .setWarningColor(Color.parseColor("#ff3333"))
                .setTextColor(Color.parseColor("#ffffff"))
                .setTextSize(15)
                .apply();

        Prefs.setFlag("inter", true, getApplicationContext());

        // Opening settings hides the banner and asks Billing for prices if ads are not removed and
        // the remove-ads row is still hidden. The panel is then placed one container height above
        // the screen and animated down by the same amount, becoming visible as the animation
        // starts. It relies on container having been laid out, since its height is the distance
        // moved.
        settingsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.hideBannerAd();
                if (!Prefs.isAdsRemoved(getApplicationContext()) && removeAdsLayout.getVisibility() == View.GONE) {
                    showPurchaseOptions();
                }
                settingsLayout.setTranslationY(-MainActivity.this.container.getHeight());
                settingsLayout.animate().translationYBy(MainActivity.this.container.getHeight()).setDuration(197).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                    public void onAnimationStart(Animator animation) {
                        settingsLayout.setVisibility(View.VISIBLE);
                    }
                });
                settingsOpen = true;
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing slides the panel back up by the container height without hiding it.
                // settingsOpen is cleared at once, so shakes count again even while it moves.
                settingsLayout.animate().translationYBy(-MainActivity.this.container.getHeight()).setDuration(197).setInterpolator(new AccelerateDecelerateInterpolator());
                settingsOpen = false;
            }
        });
        // An empty click listener makes the panel consume taps so they do not reach the ball
        // beneath it.
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // A failure to start the chooser is caught; the user then sees an empty toast.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_app)));
                } catch (Exception e) {
                    Toasty.normal(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        sendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The support address, subject and empty body are passed as extras; the
                    // chooser lets the user pick the app.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setType("vnd.android.cursor.item/email");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_for));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_feedback)));
                } catch (Exception e) {
                    Toasty.normal(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.teltelin.eightball"));
                    startActivity(myAppLinkToMarket);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.normal(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
                }
            }
        });

        version.setText("1.3");
        hideBannerAd();
        requestInterstitialAd();

        updateLanguageLabel();

        // Must be set before registerShakeListener and before any of the unregister calls use it.
        this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        registerShakeListener();
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageOverlay.setVisibility(View.VISIBLE);
            }
        });
        langLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                languageOverlay.setVisibility(View.VISIBLE);
            }
        });

        languageOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageOverlay.setVisibility(View.GONE);
            }
        });

        // A tap does the same as a shake; unregistering first stops a shake in progress from
        // firing a second reveal.
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sensorManager.unregisterListener(shakeListener);
                revealAnswer();
            }
        });

        tap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sensorManager.unregisterListener(shakeListener);
                revealAnswer();
            }
        });

        // Owning both products hides every purchase and reward row. Otherwise prices are queried,
        // and an unlimited user gets no rewarded ad request.
        if (Prefs.isAdsRemoved(getApplicationContext()) && Prefs.isUnlimited(getApplicationContext())) {
            removeAdsLayout.setVisibility(View.GONE);
            limitLayout.setVisibility(View.GONE);
            rewardedLayout.setVisibility(View.GONE);
        } else {

            showPurchaseOptions();
            if (!Prefs.isUnlimited(getApplicationContext())) {
                // The runnable shows the reward row and wires it to the watch-ad dialog once a
                // rewarded ad has loaded.
                Ads.requestRewarded(new Runnable() {
                    @Override
                    public void run() {
                        rewardedLayout.setVisibility(View.VISIBLE);
                        rewardedLayout.setOnClickListener(new WatchAdClickListener(MainActivity.this));
                    }
                });
            }
            // The rows start hidden here; the places in this activity that show limitLayout and
            // rewardedLayout are onItemsReady and the rewarded-ad callback.
            limitLayout.setVisibility(View.GONE);
            rewardedLayout.setVisibility(View.GONE);
        }


        limitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseProduct("eb.limitless");
            }
        });
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseProduct("eb.remove.ads");
            }
        });
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true makes restorePurchases report how many items it found.
                restorePurchases(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // With sound off no player was ever created, and the catch absorbs that failure.
        try {
            musicPlayer.release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Shake detection and music stop while the activity is not in front; onResume's
        // updateSound releases this player and starts a new one if sound is on.
        this.sensorManager.unregisterListener(shakeListener);
        try {
            musicPlayer.stop();
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSound();
        // While an answer is on screen the listener stays off; hideAnswer re-registers it after
        // the fade-out.
        if (this.answerLayout.getVisibility() != View.VISIBLE) {
            registerShakeListener();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // RateThisApp records the launch and decides itself whether to show its rate dialog.
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    void showWatchAdDialog() {

        // The positive button runs watchAd; cancel only closes the dialog.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(watchAdText).setPositiveButton(watchText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        watchAd();
                    }
                }).setNegativeButton(cancelText, null).setIcon(R.drawable.eyeu).show();
    }

    void hideAnswer() {
        // The fade is attached after the layout is set to GONE, and onAnimationEnd brings back the
        // ball.
        AlphaAnimation fade = new AlphaAnimation(1, 0);
        fade.setDuration(fadeDuration);
        answerLayout.setVisibility(View.GONE);
        answerLayout.startAnimation(fade);
        fade.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation aniIn) {
            }

            // Once faded out, the updated count is shown, the ball returns, shaking is re-armed,
            // and refreshAds may show an interstitial.
            public void onAnimationEnd(Animation aniIn) {
                remaining.setText(getResources().getString(R.string.remaining_answers, Prefs.getRemaining(MainActivity.this)));
                hideBannerAd();
                ballContainer.setVisibility(View.VISIBLE);
                registerShakeListener();
                refreshAds();
            }

            public void onAnimationRepeat(Animation aniIn) {
            }
        });
    }

    void showPurchaseOptions() {
        // Asks for both products' details; the result arrives in onItemsReady through this
        // activity's listener role.
        Billing.queryItems(Arrays.asList("eb.remove.ads", "eb.limitless"), this);
    }

    /**
     * A paid product takes effect through restorePurchases. Unpaid, nothing is granted and the user
     * is told.
     */
    void purchaseProduct(String itemCode) {
        Billing.purchase(itemCode, new Billing.PurchaseListener() {
            @Override
            public void onPurchaseDone(boolean paid) {
                if (paid) {
                    // false keeps restorePurchases silent, since the purchase itself is the user's
                    // feedback.
                    restorePurchases(false);
                } else {
                    Toasty.normal(getApplicationContext(), getString(R.string.not_paid), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Keeps what billing owns in Prefs and hides the rows of it. Unlimited answers need no reward
     * either.
     */
    void restorePurchases(boolean actionTaken) {
        Set<String> owned = Billing.ownedItems();
        if (owned.contains("eb.remove.ads")) {
            Prefs.setAdsRemoved(true, this);
            removeAdsLayout.setVisibility(View.GONE);
        }
        if (owned.contains("eb.limitless")) {
            Prefs.setUnlimited(true, this);
            limitLayout.setVisibility(View.GONE);
            rewardedLayout.setVisibility(View.GONE);
        }
        if (actionTaken) {
            // The toast carries the number of owned items: owning both gives 2, owning neither
            // gives 0.
            Toasty.normal(getApplicationContext(), getString(R.string.restored, owned.size()), Toast.LENGTH_SHORT).show();
        }
    }

    void revealAnswer() {
        // The answer is refused only when the count is at or below 0 and the user is not
        // unlimited. With 1 left, this call shows an answer and stores 0, and the next call opens
        // the watch-ad dialog.
        if (Prefs.getRemaining(this) <= 0 && !Prefs.isUnlimited(this)) {
            showWatchAdDialog();
        } else {

            Prefs.setLastAnswerTime(System.currentTimeMillis(), this);

            // Unlimited users are decremented too; the count can go below 0 but never blocks them,
            // since the check above also needs !isUnlimited.
            Prefs.setRemaining(Prefs.getRemaining(this) - 1, this);

            if (Prefs.isSoundEnabled(getApplicationContext())) {
                // A separate short-lived player plays the reveal sound and releases itself on
                // completion, leaving musicPlayer untouched.
                final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.bolum_gecme);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mp.release();
                    }
                });
                mp.start();
            }

            this.languageOverlay.setVisibility(View.GONE);
            // nextInt(length) gives an index from 0 to length - 1, so every answer is equally
            // likely; an empty array would make nextInt throw.
            this.text.setText(this.answers[this.random.nextInt(this.answers.length)]);
            this.ballContainer.setVisibility(View.GONE);
            this.sensorManager.unregisterListener(this.shakeListener);
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(this.fadeDuration);
            this.answerLayout.setVisibility(View.VISIBLE);
            this.answerLayout.startAnimation(fadeIn);
            // Its onFinish calls hideAnswer, so the answer hides on its own.
            this.answerTimer.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open language overlay and only otherwise leaves the activity.
        if (languageOverlay.getVisibility() == View.VISIBLE) {
            languageOverlay.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    void onResumeAds() {
    }

    void registerShakeListener() {
        this.sensorManager.registerListener(this.shakeListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        // Resetting the level to 0 and both magnitudes to gravity makes the first event measure
        // from rest. A phone lying still then gives delta ≈ 0 instead of a jump from a stale
        // value.
        this.shakeLevel = 0;
        this.currentAcceleration = SensorManager.GRAVITY_EARTH;
        this.previousAcceleration = SensorManager.GRAVITY_EARTH;
    }

    public void hideBannerAd() {
        if (Prefs.isAdsRemoved(getApplicationContext())) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after each answer's fade-out. With ads not removed and AdChecker reporting ready, it
     * shows an interstitial and requests the next one.
     */
    public void refreshAds() {

        if (Prefs.isAdsRemoved(getApplicationContext())) {

            adLayout.setVisibility(View.GONE);
        } else {
            if (AdChecker.isReady(getApplicationContext())) {

                showInterstitialAd();
            }
        }
    }
}
