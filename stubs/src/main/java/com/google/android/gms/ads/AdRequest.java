// Stand-in for the Google Mobile Ads SDK's ad request, which is not served. An ad unit id of the
// form ca-app-pub-<digits>/<digits> is filled; any other fails to load.
package com.google.android.gms.ads;

public class AdRequest
{
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    static LoadAdError check(String adUnitId)
    {
        if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+"))
            return null;
        return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId);
    }

    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
