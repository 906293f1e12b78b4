// Stand-in for the User Messaging Platform's debug settings, which are not served: it is a test
// device when a listed hashed id is the MD5 of this device's ANDROID_ID, in upper-case hex.
package com.google.android.ump;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings
{
    public static final class DebugGeography
    {
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
    }

    private final boolean testDevice;

    private ConsentDebugSettings(boolean testDevice)
    {
        this.testDevice = testDevice;
    }

    public boolean isTestDevice()
    {
        return testDevice;
    }

    public static class Builder
    {
        private final Context context;
        private final List<String> hashedIds = new ArrayList<String>();

        public Builder(Context context)
        {
            this.context = context;
        }

        /**
         * The argument is ignored in this stub, unlike the UMP SDK, where it sets the geography
         * that consent requests simulate for test devices.
         */
        public Builder setDebugGeography(int debugGeography)
        {
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId)
        {
            hashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build()
        {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
                return new ConsentDebugSettings(hashedIds.contains(String.format("%032X", new BigInteger(1, md5))));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
