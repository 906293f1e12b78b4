// Stand-in for the Facebook SDK's login status callback, which is not served.
package com.facebook;

public interface LoginStatusCallback
{
    void onCompleted(AccessToken accessToken);
    void onFailure();
    void onError(Exception exception);
}
