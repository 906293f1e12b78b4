// Stand-in for the User Messaging Platform's consent form, which is not served: a dialog whose
// Consent button answers it, which makes the status OBTAINED.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class ConsentForm
{
    public interface OnConsentFormDismissedListener
    {
        void onConsentFormDismissed(FormError error);
    }

    private final ConsentInformation information;

    ConsentForm(ConsentInformation information)
    {
        this.information = information;
    }

    /**
     * Unlike the UMP form, this dialog offers no choice but Consent, so answering it always sets
     * the status to OBTAINED.
     */
    public void show(Activity activity, final OnConsentFormDismissedListener listener)
    {
        new AlertDialog.Builder(activity)
                .setMessage("This app asks for your consent to use your data for personalised ads.")
                .setCancelable(false)
                .setPositiveButton("Consent", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.i("UMP", "consent obtained");
                        information.obtained();
                        listener.onConsentFormDismissed(null);
                    }
                })
                .show();
    }
}
