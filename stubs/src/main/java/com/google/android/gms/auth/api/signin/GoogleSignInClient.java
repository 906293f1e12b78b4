// Stand-in for Google Sign-In's client, which is not served: its sign-in intent opens Android's
// account chooser for Google accounts.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInClient
{
    public Intent getSignInIntent()
    {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
    }
}
