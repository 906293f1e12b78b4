// Stand-in for the Facebook SDK's entry point, which is not served: it loads the stored login.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
    public static void sdkInitialize(Context context)
    {
        AccessToken.load(context);
    }
}
