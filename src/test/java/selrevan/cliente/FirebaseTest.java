/*
 * Robolectric tests of the Firebase bridge on a fixed 1080x2340 pixel screen at density 2.75,
 * covering banners, interstitial and rewarded ads, the consent form and Crashlytics keys.
 * Assertions read the native record (Firebase_bannerSize, Firebase_OnAdShown,
 * Firebase_OnPaidEvent), the AdViews added beside the splash, and log tags. Banner heights are
 * reported in pixels, as dp times 2.75 rounded.
 */
package selrevan.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import libmain.NativeGame;
import selrevan.firebase.Firebase;

/**
 * 393x851 dp at 440 dpi gives density 440/160 = 2.75 and 1080x2340 pixels, which every size
 * assertion depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp-440dpi")
public class FirebaseTest
{
    private static List<AdView> banners(MainActivity activity)
    {
        // Banners are added to the splash's parent; the child order gives the first and second
        // banner the tests index.
        ViewGroup layout = (ViewGroup) activity.splash.getParent();
        List<AdView> banners = new ArrayList<AdView>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof AdView)
                banners.add((AdView) layout.getChildAt(i));
        }
        return banners;
    }

    private static List<Object> lastBannerSize()
    {
        List<List<Object>> sizes = NativeGame.calls("Firebase_bannerSize");
        // The latest report holds the current heights: first banner, then second.
        return sizes.get(sizes.size() - 1);
    }

    @Test
    public void loadBannerPlacesBothHiddenAndReportsHeights()
    {
        MainActivity activity = Launch.main();
        Firebase firebase = activity.firebaseHandler;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        assertEquals(Arrays.asList(1080, 2340, 2.75f), Arrays.asList(metrics.widthPixels, metrics.heightPixels, metrics.density));

        firebase.loadBanner("ca-app-pub-1/2", "ca-app-pub-1/3");
        // Loading twice still yields two banners, so a reload replaces the pair rather than adding
        // to it.
        firebase.loadBanner("ca-app-pub-1/2", "ca-app-pub-1/3");
        ShadowLooper.idleMainLooper();

        List<AdView> banners = banners(activity);
        assertEquals(2, banners.size());
        // 850 dp × 2.75 = 2337.5, rounded to 2338 px; 392 dp gives 1078 px.
        assertEquals(Math.round(850 * 2.75f), banners.get(0).getAdSize().getWidthInPixels(activity));
        assertEquals(Math.round(392 * 2.75f), banners.get(1).getAdSize().getWidthInPixels(activity));
        // Loading leaves both hidden until showBanner picks one.
        assertEquals(View.GONE, banners.get(0).getVisibility());
        assertEquals(View.GONE, banners.get(1).getVisibility());
        // 90 dp gives 248 px and 50 dp gives 138 px.
        assertEquals(Arrays.asList(Math.round(90 * 2.75f), Math.round(50 * 2.75f)), lastBannerSize());
        // Each loaded banner reports a zero-value USD paid event naming its ad unit.
        assertTrue(NativeGame.received("Firebase_OnPaidEvent", 0L, "USD", 0, "ca-app-pub-1/2"));
        assertTrue(NativeGame.received("Firebase_OnPaidEvent", 0L, "USD", 0, "ca-app-pub-1/3"));

        firebase.loadBanner("", "ca-app-pub-1/3");
        // An empty id gives no first banner, so its height is 0.
        assertEquals(Arrays.asList(0, Math.round(50 * 2.75f)), lastBannerSize());
        firebase.loadBanner("ca-app-pub-1/2", "not-an-ad-unit");
        ShadowLooper.idleMainLooper();
        assertEquals(1, banners(activity).size());
        // An unusable second id leaves one banner and reports 0 for that side.
        assertEquals(Arrays.asList(Math.round(90 * 2.75f), 0), lastBannerSize());

        firebase.loadBanner("", "not-an-ad-unit");
        // After both ids failed, valid ids restore two banners and both heights.
        firebase.loadBanner("ca-app-pub-1/2", "ca-app-pub-1/3");
        ShadowLooper.idleMainLooper();
        assertEquals(2, banners(activity).size());
        assertEquals(Arrays.asList(Math.round(90 * 2.75f), Math.round(50 * 2.75f)), lastBannerSize());
    }

    @Test
    public void showBannerShowsOneSideAndHideBannerBoth()
    {
        MainActivity activity = Launch.main();
        Firebase firebase = activity.firebaseHandler;
        firebase.loadBanner("ca-app-pub-1/2", "ca-app-pub-1/3");
        // No idle here: loadBanner adds the views and reports heights before returning.
        List<AdView> banners = banners(activity);
        List<Object> heights = lastBannerSize();

        // true shows only the first banner, false only the second; switching sides does not
        // re-report heights.
        firebase.showBanner(true);
        assertEquals(View.VISIBLE, banners.get(0).getVisibility());
        assertEquals(View.GONE, banners.get(1).getVisibility());
        firebase.showBanner(false);
        assertEquals(View.GONE, banners.get(0).getVisibility());
        assertEquals(View.VISIBLE, banners.get(1).getVisibility());
        assertEquals(heights, lastBannerSize());

        // hideBanner hides both and reports heights 0 and 0.
        firebase.hideBanner();
        assertEquals(View.GONE, banners.get(0).getVisibility());
        assertEquals(View.GONE, banners.get(1).getVisibility());
        assertEquals(Arrays.asList(0, 0), lastBannerSize());
    }

    @Test
    public void interstitialShowsOncePerLoad()
    {
        Firebase firebase = Launch.main().firebaseHandler;
        firebase.loadInterstitial("ca-app-pub-1/4");
        ShadowLooper.idleMainLooper();

        firebase.showInterstitial();
        ShadowLooper.idleMainLooper();
        // A second show without a reload reports nothing; false marks a show that earned no
        // reward.
        firebase.showInterstitial();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Arrays.asList(false)), NativeGame.calls("Firebase_OnAdShown"));
        assertTrue(NativeGame.received("Firebase_OnPaidEvent", 0L, "USD", 0, "ca-app-pub-1/4"));

        // An empty ad unit loads nothing, so the next show reports nothing.
        firebase.loadInterstitial("");
        ShadowLooper.idleMainLooper();
        firebase.showInterstitial();
        ShadowLooper.idleMainLooper();
        assertEquals(1, NativeGame.calls("Firebase_OnAdShown").size());
    }

    @Test
    public void rewardedEarnsAndReloads()
    {
        Firebase firebase = Launch.main().firebaseHandler;
        firebase.loadRewarded("ca-app-pub-1/5", "player-7");
        ShadowLooper.idleMainLooper();
        assertTrue(firebase.isVideoReady());

        firebase.showRewarded();
        ShadowLooper.idleMainLooper();
        // The "Ads" log carries the reward line naming the user id and ad unit passed to
        // loadRewarded.
        assertEquals("reward earned by user player-7 on ca-app-pub-1/5", ShadowLog.getLogsForTag("Ads").stream()
                .filter(item -> item.msg.startsWith("reward")).findFirst().get().msg);
        assertTrue(NativeGame.received("Firebase_OnAdShown", true));
        assertTrue(NativeGame.received("Firebase_OnPaidEvent", 0L, "USD", 0, "ca-app-pub-1/5"));
        // Still ready after showing, so the rewarded ad loads again once closed.
        assertTrue(firebase.isVideoReady());

        // After closeNextEarly the show reports false instead of true, so Firebase_OnAdShown is
        // true only when a reward was earned.
        RewardedAd.closeNextEarly();
        firebase.showRewarded();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Arrays.asList(true), Arrays.asList(false)), NativeGame.calls("Firebase_OnAdShown"));
    }

    @Test
    public void rewardedWithNothingLoadedSkipsTheNextInterstitial()
    {
        Firebase firebase = Launch.main().firebaseHandler;
        firebase.loadInterstitial("ca-app-pub-1/4");
        // showRewarded with nothing loaded, before the interstitial finished loading, leaves no
        // video ready.
        firebase.showRewarded();
        ShadowLooper.idleMainLooper();
        assertFalse(firebase.isVideoReady());

        // That failed rewarded show makes the next interstitial show report nothing; the one after
        // shows.
        firebase.showInterstitial();
        ShadowLooper.idleMainLooper();
        assertTrue(NativeGame.calls("Firebase_OnAdShown").isEmpty());
        firebase.showInterstitial();
        ShadowLooper.idleMainLooper();
        assertTrue(NativeGame.received("Firebase_OnAdShown", false));
    }

    @Test
    public void consentFormShowsUntilAnswered()
    {
        MainActivity activity = Launch.main();
        Firebase firebase = activity.firebaseHandler;
        // The consent form is an alert dialog already showing at launch, and before it is answered
        // gad_rdp is 1.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertTrue(firebase.hasConsentForm());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("gad_rdp", -1));

        // Accepting sets the status to OBTAINED and gad_rdp to 0 without opening another dialog.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(activity).getConsentStatus());
        assertTrue(firebase.hasConsentForm());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("gad_rdp", -1));
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());

        // hasConsentForm stays true after consent, so the form can be opened again as a new
        // dialog.
        firebase.showConsentForm();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != form);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void customKeysReachCrashlytics()
    {
        // The key and value are logged as "key table=7" under the "Crashlytics" tag.
        Launch.main().firebaseHandler.setCustomKey("table", "7");

        assertEquals("key table=7", ShadowLog.getLogsForTag("Crashlytics").get(0).msg);
    }
}
