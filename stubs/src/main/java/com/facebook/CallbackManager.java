// Stand-in for the Facebook SDK's CallbackManager, which is not served: it hands an activity result
// to whatever was registered for its request code.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public final class CallbackManager
{
    public interface Callback
    {
        void onActivityResult(int resultCode, Intent data);
    }

    public static final class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }

    private final SparseArray<Callback> callbacks = new SparseArray<Callback>();

    public void registerCallback(int requestCode, Callback callback)
    {
        callbacks.put(requestCode, callback);
    }

    /**
     * Returns void, where the SDK's version returns whether a callback took the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Callback callback = callbacks.get(requestCode);
        if (callback != null)
            callback.onActivityResult(resultCode, data);
    }
}
