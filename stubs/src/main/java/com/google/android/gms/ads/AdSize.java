// Stand-in for the Google Mobile Ads SDK's ad size, which is not served: an anchored banner is as
// wide as asked and 50 dp high, or 90 dp from 728 dp wide on.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize
{
    private final int width;
    private final int height;

    private AdSize(int width)
    {
        this.width = width;
        this.height = width >= 728 ? 90 : 50;
    }

    /**
     * The context is unused; the SDK also weighs the screen's height.
     */
    public static AdSize getLandscapeAnchoredAdaptiveBannerAdSize(Context context, int width)
    {
        return new AdSize(width);
    }

    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width)
    {
        return new AdSize(width);
    }

    public int getWidthInPixels(Context context)
    {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context)
    {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
