// Stand-in for the native game (libmain.so), which can't run here: one Robolectric shadow per bridge
// class takes its native methods. Each call is logged and recorded with its arguments, in order,
// for tests to read.
package libmain;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selrevan.fb.Facebook;
import selrevan.firebase.Firebase;
import selrevan.googlelogin.GoogleLogin;
import selrevan.review.Review;
import selrevan.sio.SocketIO;
import selrevan.store.Store;

public final class NativeGame
{
    private static final List<List<Object>> calls = new ArrayList<List<Object>>();

    private static void record(Object... call)
    {
        Log.i("libmain", Arrays.toString(call));
        synchronized (calls) {
            calls.add(Arrays.asList(call));
        }
    }

    /** Every call so far, each as the method's name followed by its arguments. */
    public static List<List<Object>> calls()
    {
        synchronized (calls) {
            return new ArrayList<List<Object>>(calls);
        }
    }

    /** The arguments of each call to one native method. */
    public static List<List<Object>> calls(String name)
    {
        List<List<Object>> found = new ArrayList<List<Object>>();
        for (List<Object> call : calls()) {
            if (call.get(0).equals(name))
                found.add(call.subList(1, call.size()));
        }
        return found;
    }

    public static boolean received(Object... call)
    {
        return calls().contains(Arrays.asList(call));
    }

    public static void clear()
    {
        synchronized (calls) {
            calls.clear();
        }
    }

    @Implements(Facebook.class)
    public static class ShadowFacebook
    {
        @Implementation
        protected void FBDROID_init()
        {
            record("FBDROID_init");
        }

        @Implementation
        protected void FBDROID_dispatch(int status, String message)
        {
            record("FBDROID_dispatch", status, message);
        }
    }

    @Implements(Firebase.class)
    public static class ShadowFirebase
    {
        @Implementation
        protected void Firebase_init()
        {
            record("Firebase_init");
        }

        @Implementation
        protected void Firebase_bannerSize(int l, int p)
        {
            record("Firebase_bannerSize", l, p);
        }

        @Implementation
        protected void Firebase_OnAdShown(boolean rewarded)
        {
            record("Firebase_OnAdShown", rewarded);
        }

        @Implementation
        protected void Firebase_OnPaidEvent(long valueMicros, String currencyCode, int precisionType, String adUnitId)
        {
            record("Firebase_OnPaidEvent", valueMicros, currencyCode, precisionType, adUnitId);
        }
    }

    @Implements(GoogleLogin.class)
    public static class ShadowGoogleLogin
    {
        @Implementation
        protected void GAuthInit()
        {
            record("GAuthInit");
        }

        @Implementation
        protected void GAuthDispatch(int what, String msg)
        {
            record("GAuthDispatch", what, msg);
        }
    }

    @Implements(Review.class)
    public static class ShadowReview
    {
        @Implementation
        protected void REVIEW_init()
        {
            record("REVIEW_init");
        }

        @Implementation
        protected void REVIEW_feedback(String msg)
        {
            record("REVIEW_feedback", msg);
        }
    }

    @Implements(SocketIO.class)
    public static class ShadowSocketIO
    {
        @Implementation
        protected void SIODROID_init()
        {
            record("SIODROID_init");
        }

        @Implementation
        protected void SIODROID_dispatch(int what, String msg)
        {
            record("SIODROID_dispatch", what, msg);
        }
    }

    @Implements(Store.class)
    public static class ShadowStore
    {
        @Implementation
        protected void addItem(String name, String desc, String price, long priceMicros, boolean isSubs, boolean isFree)
        {
            record("addItem", name, desc, price, priceMicros, isSubs, isFree);
        }

        @Implementation
        protected void cppInit(String store)
        {
            record("cppInit", store);
        }

        @Implementation
        protected void setReady(int what)
        {
            record("setReady", what);
        }

        @Implementation
        protected void passPurchase(String orderId, String sku, String json, String sig)
        {
            record("passPurchase", orderId, sku, json, sig);
        }
    }
}
