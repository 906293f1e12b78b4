// Stand-in for the Facebook SDK's access token, which is not served: the current token (its text and
// expiry) is kept in SharedPreferences, set by a login result and cleared by logging out.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public final class AccessToken
{
    public interface AccessTokenRefreshCallback
    {
        void OnTokenRefreshed(AccessToken accessToken);
        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static AccessToken current;
    private static SharedPreferences cache;

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires)
    {
        this.token = token;
        this.expires = expires;
    }

    public String getToken()
    {
        return token;
    }

    public boolean isExpired()
    {
        return !new Date().before(expires);
    }

    static void load(Context context)
    {
        cache = context.getSharedPreferences("com.facebook.AccessToken", Context.MODE_PRIVATE);
        String token = cache.getString("token", null);
        current = token == null ? null : new AccessToken(token, new Date(cache.getLong("expires", 0)));
    }

    public static AccessToken getCurrentAccessToken()
    {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken)
    {
        current = accessToken;
        if (accessToken == null)
            cache.edit().clear().apply();
        else
            cache.edit().putString("token", accessToken.token).putLong("expires", accessToken.expires.getTime()).apply();
    }

    /** Hands the current token back later, or fails when there is none. */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback)
    {
        final AccessToken token = current;
        // Hands back the same token with its old expiry, while the SDK asks Facebook's servers for
        // a fresh one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                if (token == null)
                    callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                else
                    callback.OnTokenRefreshed(token);
            }
        });
    }
}
