// Part of the Google Mobile Ads stand-in (the SDK is not served): what its interstitial and rewarded
// ads share. Loading fills a valid ad unit id; showing calls showed, then dismissed (as closed), once
// per ad, and reports one paid event of value 0.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class FullScreenAd
{
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    protected static <AdT> void load(final String adUnitId, final AdT ad, final AdLoadCallback<AdT> callback)
    {
        final LoadAdError error = AdRequest.check(adUnitId);
        Log.i("Ads", "full-screen " + adUnitId + (error == null ? " filled" : " failed: " + error.getMessage()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                if (error != null)
                    callback.onAdFailedToLoad(error);
                else
                    callback.onAdLoaded(ad);
            }
        });
    }

    static void paid(OnPaidEventListener listener)
    {
        if (listener != null)
            listener.onPaidEvent(new AdValue(0, "USD", 0));
    }

    public String getAdUnitId()
    {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener)
    {
        this.onPaidEventListener = onPaidEventListener;
    }

    /** Shows the ad; reward, if any, runs between showed and dismissed. */
    protected void present(final Runnable reward)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                if (shown) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown"));
                    return;
                }
                shown = true;
                Log.i("Ads", "showing " + adUnitId);
                // Showed, paid, reward and dismissed all run in one main-thread task; the SDK
                // waits for the user to close the ad.
                callback.onAdShowedFullScreenContent();
                paid(onPaidEventListener);
                if (reward != null)
                    reward.run();
                Log.i("Ads", "closed " + adUnitId);
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
