// Stand-in for the User Messaging Platform's consent information, which is not served: consent is
// REQUIRED, with a form available, until the form is shown and answered; then it is OBTAINED.
// The status is kept in SharedPreferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation
{
    public static final class ConsentStatus
    {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener
    {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener
    {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences preferences;

    ConsentInformation(Context context)
    {
        preferences = context.getSharedPreferences("com.google.android.ump", Context.MODE_PRIVATE);
    }

    /**
     * Params are ignored and failure is never called, unlike UMP, which asks its server for the
     * status.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                success.onConsentInfoUpdateSuccess();
            }
        });
    }

    public int getConsentStatus()
    {
        return preferences.getInt("status", ConsentStatus.REQUIRED);
    }

    public boolean isConsentFormAvailable()
    {
        return getConsentStatus() == ConsentStatus.REQUIRED;
    }

    void obtained()
    {
        preferences.edit().putInt("status", ConsentStatus.OBTAINED).apply();
    }
}
