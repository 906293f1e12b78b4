// Stand-in for the Google Mobile Ads SDK's entry point, which is not served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds
{
    public static void initialize(Context context)
    {
        Log.i("Ads", "initialized");
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration)
    {
        Log.i("Ads", "test devices " + requestConfiguration.testDeviceIds);
    }
}
