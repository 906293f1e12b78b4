// Stand-in for the Google Mobile Ads SDK's server-side verification options, which are not served.
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions
{
    final String userId;

    private ServerSideVerificationOptions(String userId)
    {
        this.userId = userId;
    }

    public static class Builder
    {
        private String userId;

        public Builder setUserId(String userId)
        {
            this.userId = userId;
            return this;
        }

        public ServerSideVerificationOptions build()
        {
            return new ServerSideVerificationOptions(userId);
        }
    }
}
