// Stand-in for Google Sign-In, which is not served and whose servers can't be reached. The account
// chooser's result carries the signed-in account's id token as the extra "idToken"; a result
// without one is cancelled (ApiException 12501). A success becomes the last signed-in account,
// kept in SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn
{
    private static SharedPreferences accounts;

    private static SharedPreferences accounts(Context context)
    {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        accounts = accounts(activity);
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        String idToken = accounts(context).getString("idToken", null);
        return idToken == null ? null : new GoogleSignInAccount(idToken);
    }

    /**
     * Needs getClient to have run first, which the SDK doesn't; otherwise storing the account
     * throws.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
    {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (idToken == null)
            return new Task<GoogleSignInAccount>(null, new ApiException(12501));
        accounts.edit().putString("idToken", idToken).apply();
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(idToken), null);
    }
}
