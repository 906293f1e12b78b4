// Stand-in for the User Messaging Platform's request parameters, which are not served.
package com.google.android.ump;

public class ConsentRequestParameters
{
    /**
     * Unlike UMP, both settings are ignored.
     */
    public static class Builder
    {
        public Builder setTagForUnderAgeOfConsent(boolean underAge)
        {
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings)
        {
            return this;
        }

        public ConsentRequestParameters build()
        {
            return new ConsentRequestParameters();
        }
    }
}
