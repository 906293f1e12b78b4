// Stand-in for the Google Mobile Ads SDK's banner view, which is not served: a plain View of the ad
// size that loads by its ad unit id, reports one paid event when filled and logs when destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize)
    {
        this.adSize = adSize;
    }

    public AdSize getAdSize()
    {
        return adSize;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener)
    {
        this.onPaidEventListener = onPaidEventListener;
    }

    /**
     * A missing ad unit id or size doesn't throw here, unlike the SDK, which throws
     * IllegalStateException.
     */
    public void loadAd(AdRequest request)
    {
        final LoadAdError error = AdRequest.check(adUnitId);
        Log.i("Ads", "banner " + adUnitId + (error == null ? " filled" : " failed: " + error.getMessage()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                if (error != null)
                    adListener.onAdFailedToLoad(error);
                else
                    FullScreenAd.paid(onPaidEventListener);
            }
        });
    }

    public void destroy()
    {
        Log.i("Ads", "banner " + adUnitId + " destroyed");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
    }
}
