// Stand-in for Firebase Crashlytics, which is not served: custom keys and recorded exceptions are
// written to the log (tag "Crashlytics") instead of being sent.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics
{
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance()
    {
        return instance;
    }

    public void setCustomKey(String key, String value)
    {
        Log.i("Crashlytics", "key " + key + "=" + value);
    }

    public void recordException(Throwable throwable)
    {
        Log.e("Crashlytics", "non-fatal", throwable);
    }
}
