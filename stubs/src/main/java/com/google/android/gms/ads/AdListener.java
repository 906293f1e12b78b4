// Stand-in for the Google Mobile Ads SDK's banner listener, which is not served.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdFailedToLoad(LoadAdError error)
    {
    }
}
