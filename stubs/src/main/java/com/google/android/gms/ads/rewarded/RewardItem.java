// Stand-in for the Google Mobile Ads SDK's reward, which is not served.
package com.google.android.gms.ads.rewarded;

/**
 * Lacks the SDK's amount and type.
 */
public interface RewardItem
{
}
