// Stand-in for Google Play services' availability helper, which is not served: it names a status
// code.
package com.google.android.gms.common;

public class GoogleApiAvailability
{
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance()
    {
        return instance;
    }

    public String getErrorString(int errorCode)
    {
        switch (errorCode) {
            case 12501: return "SIGN_IN_CANCELLED";
        }
        return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }
}
