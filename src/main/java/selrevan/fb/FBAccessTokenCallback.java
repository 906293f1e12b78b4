/*
 * Reduces the SDK's token-refresh callback to success or failure. Only a present, unexpired token
 * reaches success, and a missing or expired token reports failure with a null error.
 */
package selrevan.fb;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

abstract public class FBAccessTokenCallback implements AccessToken.AccessTokenRefreshCallback
{
    abstract public void success(AccessToken token);
    abstract public void failure(FacebookException error);

    @Override
    public void OnTokenRefreshed(AccessToken token)
    {
        if(token != null && !token.isExpired())
            success(token);
        else
            failure(null);
    }

    @Override
    public void OnTokenRefreshFailed(FacebookException error)
    {
        failure(error);
    }
};
