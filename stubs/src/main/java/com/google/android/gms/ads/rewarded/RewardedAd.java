// Stand-in for the Google Mobile Ads SDK's rewarded ad, which is not served: showing it earns the
// reward, unless a test has the user close it early, and logs the verification callback that would
// go to the publisher's server.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd
{
    private static boolean closeNextEarly;
    private ServerSideVerificationOptions options;

    private RewardedAd(String adUnitId)
    {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback)
    {
        load(adUnitId, new RewardedAd(adUnitId), callback);
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options)
    {
        this.options = options;
    }

    /** Test hook: the user closes the next rewarded ad shown before it ends, earning nothing. */
    public static void closeNextEarly()
    {
        closeNextEarly = true;
    }

    /**
     * The activity is unused here.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener listener)
    {
        boolean early = closeNextEarly;
        closeNextEarly = false;
        present(early ? null : new Runnable() {
            @Override
            public void run()
            {
                Log.i("Ads", "reward earned by user " + (options == null ? null : options.userId) + " on " + getAdUnitId());
                listener.onUserEarnedReward(new RewardItem() {});
            }
        });
    }
}
