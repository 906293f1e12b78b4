// Stand-in for the Facebook SDK's LoginManager, which is not served. The login screen is started for
// a result with the permissions asked; that result, handed back through CallbackManager, carries
// the extras "access_token" and "expires" (ms since the epoch) on success, "error" on failure, and
// nothing when cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Reads the login from the result extras of an activity started for the action com.facebook.LOGIN,
 * where the SDK runs its own login screen.
 */
public class LoginManager
{
    public static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance()
    {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
    {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data)
            {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"), new Date(data.getLongExtra("expires", 0)));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut()
    {
        Log.i("LoginManager", "log out");
        AccessToken.setCurrentAccessToken(null);
    }

    public void retrieveLoginStatus(Context context, final LoginStatusCallback callback)
    {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                // Only the app's current unexpired token counts here; the SDK's version looks for
                // a Facebook login on the device.
                if (token != null && !token.isExpired())
                    callback.onCompleted(token);
                else
                    callback.onFailure();
            }
        });
    }
}
