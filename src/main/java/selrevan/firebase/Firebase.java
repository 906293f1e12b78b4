/*
 * Connects a native library to Google Mobile Ads, UMP consent and Crashlytics for one Android
 * activity. The constructor calls native init, starts the consent check, then initializes the ads
 * SDK; if that throws UnsupportedOperationException, hasAds becomes false and ad requests are
 * skipped. Banner, interstitial and rewarded calls post their work to the UI thread, keep the
 * current ads in fields, and report back through the native methods: banner heights via
 * Firebase_bannerSize, dismissals via Firebase_OnAdShown and revenue via Firebase_OnPaidEvent.
 * showRewarded raises skipInterstitial, which the next showInterstitial consumes unless a rewarded
 * dismissal or show failure clears it first.
 */
package selrevan.firebase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;

public class Firebase {
    /**
     * Context for ads, display metrics and preferences, and the activity whose UI thread runs
     * every posted Runnable.
     */
    Activity spawner;
    /**
     * Receives each new banner view; it must attach the view to a ViewGroup, because later removal
     * casts getParent() to ViewGroup and calls removeView on it.
     */
    AdMobPresenter presenter;
    /**
     * Null whenever no interstitial is ready; set on load, cleared when a new load is requested,
     * on show, dismissal or failure to show.
     */
    private InterstitialAd interstitial;
    /**
     * Set when a rewarded ad loads and cleared only on dismissal, failure to show or failed load,
     * so it stays non-null while the ad is on screen.
     */
    private RewardedAd rewarded;
    /**
     * Callbacks read this field rather than the method argument, so a later loadInterstitial call
     * that lands before the posted load runs decides which ID is used.
     */
    private String interstitialID;
    /**
     * Kept so automatic rewarded reloads reuse the same user ID for server-side verification.
     */
    private String userID;
    private String rewardedID;
    /**
     * Gates ad requests only; banner views are still created, presented and measured when it is
     * false.
     */
    private boolean hasAds;
    private AdView bannerViewLandscape;
    private AdView bannerViewPortrait;
    /**
     * Makes the next showInterstitial call show nothing and reset the flag; raised by showRewarded
     * and lowered when the rewarded ad is dismissed or fails to show.
     */
    private boolean skipInterstitial = false;
    /**
     * Reset at each rewarded show, set by the reward listener and read when the ad is dismissed.
     */
    private boolean rewardEarned;
    /**
     * Null until initEUConsent obtains it, which updateConsentStatus treats as no consent.
     */
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;

    /**
     * Forwards paid events to the native side, tagged with the ad unit ID the listener was created
     * for.
     */
    public class OnPaidListener implements OnPaidEventListener
    {
        private Firebase owner;
        private String adunitid;

        public OnPaidListener(Firebase owner, String adunitid)
        {
            this.owner = owner;
            this.adunitid = adunitid;
        }

        public void onPaidEvent(AdValue value)
        {
            Log.i("SDL", "onPaidEvent ### " + value);
            owner.Firebase_OnPaidEvent(value.getValueMicros(), value.getCurrencyCode(), value.getPrecisionType(), adunitid);
        }
    }

    /**
     * Firebase_bannerSize takes the landscape banner height first, then the portrait one, both in
     * pixels.
     */
    public native void Firebase_init();
    public native void Firebase_bannerSize(int l, int p);
    /**
     * Receives false after an interstitial is dismissed and, after a rewarded ad is dismissed,
     * whether the reward was earned.
     */
    public native void Firebase_OnAdShown(boolean rewarded);
    public native void Firebase_OnPaidEvent(long valueMicros, String currencyCode, int precisionType, String adUnitId);

    /**
     * Runs native init before anything can call back into native code; exceptions other than
     * UnsupportedOperationException from the ads SDK propagate to the caller.
     */
    public Firebase(Activity activity, AdMobPresenter adMobPresenter)
    {
        spawner = activity;
        presenter = adMobPresenter;
        hasAds = true;

        Firebase_init();
        initEUConsent();

        try {
            MobileAds.initialize(spawner);
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                    .setTestDeviceIds(Arrays.asList("FEAD88F3BD643251FDB6E3CC11AE0BAB"))
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);
        }
        catch (UnsupportedOperationException e) {
            Log.e("SDL", "Unable to initialize AdMob");
            hasAds = false;
        }
    }

    /**
     * Width is in density-independent pixels; the SDK returns an adaptive anchored banner size for
     * the given orientation.
     */
    public AdSize getAdSize(boolean landscape, int width) {
        if (landscape) {
            return AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(spawner, width);
        }
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(spawner, width);
    }

    /**
     * Views must be created and attached on the UI thread, so the real work runs in UILoadBanner
     * there.
     */
    public void loadBanner(final String landscapeAdId, final String portraitAdId){
        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UILoadBanner(landscapeAdId, portraitAdId);
            }
        });
    }

    /**
     * Must run on the UI thread. An empty ad ID leaves that orientation without a view, so its
     * reported height is 0.
     */
    public void UILoadBanner(String landscapeAdId, String portraitAdId){
        Display display = spawner.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float w = outMetrics.widthPixels;
        float h = outMetrics.heightPixels;
        float d = outMetrics.density;

        // Pixels are converted to dp and truncated. Example: 1080 by 2340 px at density 2.75 gives
        // lw = 392 and ph = 850.
        int lw = (int)(w / d);
        int ph = (int)(h / d);

        // After the swap, lw holds the longer side and ph the shorter, whatever the current
        // orientation, so the 392/850 example becomes lw = 850 for the landscape banner and ph =
        // 392 for the portrait one; ph is a width, not a height.
        int max = lw >= ph ? lw : ph;
        int min = lw < ph ? lw : ph;

        lw = max;
        ph = min;

        // Any banners from an earlier call are detached, destroyed and dropped so repeated loads
        // never stack views in the parent.
        if(bannerViewLandscape != null){
            ViewGroup parent = (ViewGroup) bannerViewLandscape.getParent();
            parent.removeView(bannerViewLandscape);
            bannerViewLandscape.destroy();
            bannerViewLandscape = null;
        }
        if(bannerViewPortrait != null){
            ViewGroup parent = (ViewGroup) bannerViewPortrait.getParent();
            parent.removeView(bannerViewPortrait);
            bannerViewPortrait.destroy();
            bannerViewPortrait = null;
        }

        if(landscapeAdId.length() > 0){
            bannerViewLandscape = new AdView(spawner);
            // Created hidden; showBanner decides which orientation becomes visible.
            bannerViewLandscape.setVisibility(View.GONE);
            bannerViewLandscape.setBackgroundColor(Color.BLACK);
            bannerViewLandscape.setAdUnitId(landscapeAdId);
            bannerViewLandscape.setOnPaidEventListener(new OnPaidListener(this, landscapeAdId));
            bannerViewLandscape.setAdSize(getAdSize(true, lw));
            presenter.presentBanner(bannerViewLandscape);
        }

        if(portraitAdId.length() > 0){
            bannerViewPortrait = new AdView(spawner);
            bannerViewPortrait.setVisibility(View.GONE);
            bannerViewPortrait.setBackgroundColor(Color.BLACK);
            bannerViewPortrait.setAdUnitId(portraitAdId);
            bannerViewPortrait.setOnPaidEventListener(new OnPaidListener(this, portraitAdId));
            bannerViewPortrait.setAdSize(getAdSize(false, ph));
            presenter.presentBanner(bannerViewPortrait);
        }

        // Without ads the views remain attached and their sizes are still reported below, even
        // though no request is sent.
        if(hasAds) {
            Log.d("SDL", "LOAD BANNER " + landscapeAdId + "|" + portraitAdId);

            if(bannerViewPortrait != null) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                bannerViewPortrait.loadAd(adRequest);
                // On a failed load the view is removed and the reported heights shrink to 0 for
                // that orientation, unless a later load has already replaced it.
                final AdView portrait = bannerViewPortrait;
                bannerViewPortrait.setAdListener(new AdListener() {
                    public void onAdFailedToLoad(LoadAdError e) {
                        Log.e("SDL", "BANNER ERROR " + e.toString());
                        if(bannerViewPortrait != portrait) return;
                        ViewGroup parent = (ViewGroup) bannerViewPortrait.getParent();
                        parent.removeView(bannerViewPortrait);
                        bannerViewPortrait = null;
                        reportBannerSize();
                    }
                });
            }

            if (bannerViewLandscape != null) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                bannerViewLandscape.loadAd(adRequest);
                final AdView landscape = bannerViewLandscape;
                bannerViewLandscape.setAdListener(new AdListener() {
                    public void onAdFailedToLoad(LoadAdError e) {
                        Log.e("SDL", "BANNER ERROR " + e.toString());
                        if(bannerViewLandscape != landscape) return;
                        ViewGroup parent = (ViewGroup) bannerViewLandscape.getParent();
                        parent.removeView(bannerViewLandscape);
                        bannerViewLandscape = null;
                        reportBannerSize();
                    }
                });
            }
        }
        // Reports the sizes of the views just created, before any load has completed; a failed
        // load reports again with that height at 0.
        reportBannerSize();
    }

    /**
     * Height comes from the ad size, not from visibility, so both existing banners are counted
     * even when one or both are hidden.
     */
    public void reportBannerSize(){
        int lh = 0;
        int ph = 0;
        if(bannerViewLandscape != null){
            lh = bannerViewLandscape.getAdSize().getHeightInPixels(spawner);
        }
        if(bannerViewPortrait != null){
            ph = bannerViewPortrait.getAdSize().getHeightInPixels(spawner);
        }
        Firebase_bannerSize(lh, ph);
    }

    /**
     * Hides both banners, then shows only the requested orientation; if that view is missing
     * nothing is visible, yet the heights of existing views are still reported.
     */
    public void showBanner(final boolean landscape){
        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bannerViewPortrait != null) {
                    bannerViewPortrait.setVisibility(View.GONE);
                }
                if(bannerViewLandscape != null){
                    bannerViewLandscape.setVisibility(View.GONE);
                }
                if(landscape){
                    if(bannerViewLandscape != null) {
                        bannerViewLandscape.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    if(bannerViewPortrait != null) {
                        bannerViewPortrait.setVisibility(View.VISIBLE);
                    }
                }
                reportBannerSize();
            }
        });
    }

    /**
     * Reports 0 for both heights directly instead of calling reportBannerSize, which would count
     * hidden views.
     */
    public void hideBanner(){
        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bannerViewPortrait != null) {
                    bannerViewPortrait.setVisibility(View.GONE);
                }
                if(bannerViewLandscape != null) {
                    bannerViewLandscape.setVisibility(View.GONE);
                }
                Firebase_bannerSize(0, 0);
            }
        });
    }

    /**
     * The old ad is dropped on the caller's thread before any check, so after every call nothing
     * is showable until the new load succeeds; an empty ID or disabled ads end here.
     */
    public void loadInterstitial(String interstitialID) {
        this.interstitialID = interstitialID;
        interstitial = null;
        if (!hasAds) return;

        if(interstitialID.equals("")) {
            return;
        }

        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AdRequest interstitialRequest = new AdRequest.Builder().build();
                // The field is read when the Runnable runs, so a newer ID set in between is the
                // one requested.
                InterstitialAd.load(spawner, Firebase.this.interstitialID, interstitialRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            Log.i("SDL", "AD LOADED");
                            interstitial = interstitialAd;
                            interstitialAd.setOnPaidEventListener(new OnPaidListener(Firebase.this, interstitialAd.getAdUnitId()));
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.i("SDL", "DISMISSED WILL NOT RELOAD AD");
                                    // Only dismissal notifies the native side; a failed or started
                                    // show does not.
                                    Firebase_OnAdShown(false);
                                    interstitial = null;
                                }
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError e) {
                                    Log.i("SDL", "FAILED WILL NOT RELOAD AD");
                                    interstitial = null;
                                }
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    Log.i("SDL", "SHOWED WILL NOT RELOAD AD");
                                    // Cleared once the ad starts showing, so each loaded
                                    // interstitial can be shown at most once and is not reloaded;
                                    // the caller must call loadInterstitial again.
                                    interstitial = null;
                                }
                            });
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError e) {
                            Log.i("SDL", "AD FAILED " + e.getMessage() + " " + Firebase.this.interstitialID);
                            interstitial = null;
                        }
                    });
                }
        });
    }

    /**
     * Example: showRewarded, then showInterstitial before the rewarded ad is dismissed, shows no
     * interstitial and lowers skipInterstitial.
     */
    public void showInterstitial(){
        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!skipInterstitial) {
                    if( interstitial != null) {
                        interstitial.show(spawner);
                    } else {
                        Log.i("SDL", "NO AD LOADED!!");
                    }
                } else {
                    skipInterstitial = false;
                }
            }
        });
    }

    /**
     * True from a successful load until dismissal or a failed show, including while the ad is on
     * screen.
     */
    public boolean isVideoReady(){
        return rewarded != null;
    }

    /**
     * Stores the IDs before posting, so reloads triggered from the dismissal and failure callbacks
     * reuse them; an already loaded ad stays in place until the new load replaces it.
     */
    public void loadRewarded(String rewardedID, String userID) {
        if (!hasAds) return;

        this.rewardedID = rewardedID;
        this.userID = userID;

        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AdRequest rewardedRequest = new AdRequest.Builder().build();
                RewardedAd.load(spawner, Firebase.this.rewardedID, rewardedRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        Log.i("SDL", "REWARDED LOADED");
                        rewarded = rewardedAd;
                        rewardedAd.setOnPaidEventListener(new OnPaidListener(Firebase.this, rewardedAd.getAdUnitId()));
                        // The user ID attached here lets server-side verification match the reward
                        // to a user.
                        rewardedAd.setServerSideVerificationOptions(
                                new ServerSideVerificationOptions.Builder()
                                    .setUserId(Firebase.this.userID)
                                    .build());
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.i("SDL", "DISMISSED WILL LOAD REWARDED");
                                // Lowered here so an interstitial requested after the rewarded ad
                                // closes is shown normally.
                                skipInterstitial = false;
                                rewarded = null;
                                loadRewarded(Firebase.this.rewardedID, Firebase.this.userID);
                                // Native side is told only after the reload has been started, and
                                // true only when the reward was earned; a failed show does not
                                // report anything.
                                Firebase_OnAdShown(rewardEarned);
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError e) {
                                Log.i("SDL", "FAILED WILL LOAD REWARDED");
                                skipInterstitial = false;
                                rewarded = null;
                                loadRewarded(Firebase.this.rewardedID, Firebase.this.userID);
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.i("SDL", "REWARDED FAILED " + adError.getMessage());
                        // No retry follows a failed load; only dismissal or a failed show starts
                        // another load.
                        rewarded = null;
                    }
                });

            }
        });
    }

    /**
     * skipInterstitial is raised even when no rewarded ad is loaded; it then stays raised until
     * the next showInterstitial consumes it.
     */
    public void showRewarded(){
        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                skipInterstitial = true;
                if(rewarded != null){
                    // The reward is noted here; the native side learns of it when the ad is
                    // dismissed, through Firebase_OnAdShown(true).
                    rewardEarned = false;
                    rewarded.show(spawner, new OnUserEarnedRewardListener() {
                        public void onUserEarnedReward(RewardItem reward) {
                            rewardEarned = true;
                        }
                    });
                }
                else{
                    Log.i("SDL", "NO REWARDED LOADED!!");
                }
            }
        });
    }

    /**
     * The exception is thrown inside the UI-thread Runnable, so it escapes to the main looper
     * rather than to the caller.
     */
    protected void TestCrash() {
        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException("Forced Test Crash");
            }
        });
    }

    /**
     * Attaches the key-value pair to later Crashlytics reports.
     */
    public void setCustomKey(String k, String v){
        FirebaseCrashlytics.getInstance().setCustomKey(k, v);
    }

    public void showAdTest(){
    }

    /**
     * Called from the constructor, so consent state is first stored before the ads SDK is
     * initialized.
     */
    public void initEUConsent(){

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(spawner)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("FEAD88F3BD643251FDB6E3CC11AE0BAB")
                .build();

        ConsentRequestParameters.Builder builder = new ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false);

        // Debug settings are applied only when UMP recognizes the device as a test device, so
        // other devices get real geography.
        if (debugSettings.isTestDevice()) {
            builder.setConsentDebugSettings(debugSettings);
        }

        ConsentRequestParameters params= builder.build();

        // Runs before consentInformation is assigned, so the first write always stores 1
        // (restricted) until the update callback succeeds.
        updateConsentStatus();

        consentInformation = UserMessagingPlatform.getConsentInformation(spawner);
        consentInformation.requestConsentInfoUpdate(
                spawner,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            // The form loads asynchronously; the status is stored below now and
                            // stored again once the form has loaded.
                            loadConsentForm();
                        }
                        updateConsentStatus();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.
                        Log.e("SDL", formError.getMessage());
                    }
                });
    }

    public void updateConsentStatus() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(spawner);

        // Anything other than OBTAINED, including a null consentInformation, is stored as 1, which
        // restricts data processing.
        boolean canAds = consentInformation != null && consentInformation.getConsentStatus() ==
            ConsentInformation.ConsentStatus.OBTAINED;

        preferences.edit().putInt("gad_rdp", canAds ? 0 : 1).apply();
    }

    /**
     * With showConsentForm, forms a cycle: each dismissal loads a new form, which is shown again
     * only while consent is still REQUIRED.
     */
    public void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
            spawner,
            new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                @Override
                public void onConsentFormLoadSuccess(ConsentForm cons) {
                    consentForm = cons;
                    // consentInformation is non-null here when this runs from the update success
                    // listener or after a form dismissal.
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        showConsentForm();
                    }
                    // Stores the status after a load; a status changed by the shown form is stored
                    // on the next load, after dismissal.
                    updateConsentStatus();
                }
            },
            new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                @Override
                public void onConsentFormLoadFailure(FormError formError) {
                    Log.e("SDL", formError.getMessage());
                }
            }
        );
    }

    /**
     * Stays true once any form has loaded, because consentForm is only ever replaced, never
     * cleared.
     */
    public boolean hasConsentForm(){
        return consentForm != null;
    }

    /**
     * consentForm must already be loaded, since it is dereferenced without a check.
     */
    public void showConsentForm() {
        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                consentForm.show(spawner, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        if (formError != null) {
                            Log.e("SDL", formError.getMessage());
                        }
                        loadConsentForm();
                    }
                });
            }
        });
    }

    /**
     * Sends the throwable to Crashlytics as a non-fatal report without rethrowing it.
     */
    static public void recordException(Throwable th) {
        FirebaseCrashlytics.getInstance().recordException(th);
    }

}
