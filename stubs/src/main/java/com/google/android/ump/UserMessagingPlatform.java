// Stand-in for the User Messaging Platform's entry point, which is not served.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform
{
    public interface OnConsentFormLoadSuccessListener
    {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener
    {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context)
    {
        return new ConsentInformation(context);
    }

    /**
     * This stub never calls failure, unlike the UMP SDK, which reports form load errors through
     * it.
     */
    public static void loadConsentForm(final Context context, final OnConsentFormLoadSuccessListener success,
            OnConsentFormLoadFailureListener failure)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                success.onConsentFormLoadSuccess(new ConsentForm(getConsentInformation(context)));
            }
        });
    }
}
