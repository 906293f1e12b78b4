// Stand-in for the Google Mobile Ads SDK's paid event listener, which is not served.
package com.google.android.gms.ads;

public interface OnPaidEventListener
{
    void onPaidEvent(AdValue value);
}
