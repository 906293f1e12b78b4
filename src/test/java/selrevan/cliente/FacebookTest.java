/*
 * Robolectric tests that drive the Facebook bridge of a freshly launched MainActivity and check
 * what reaches the native side through FBDROID_dispatch and what reaches the "AppEvents" log.
 * Login opens a screen started for result, and the helpers feed that screen's result back through
 * the shadow activity, then idle the main looper so posted callbacks run. A token from one
 * activity's login is still seen by a later launch in the same test. Event handles from
 * FBW_NewEvent are slots that come free again after a send or an abort.
 */
package selrevan.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import libmain.NativeGame;
import selrevan.fb.Facebook;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
    /**
     * The tests compare this text exactly against the code-1 dispatch of a connected session, so
     * key order and spacing must match what the bridge sends.
     */
    private static String connected(String token)
    {
        return "{\"status\":\"connected\",\"authResponse\":{\"accessToken\":\"" + token + "\"}}";
    }

    /** Hands the login screen's result back through the activity. */
    private static void loginResult(MainActivity activity, int resultCode, Intent data)
    {
        // Pops the login screen the bridge started; if the bridge skipped the screen this is null
        // and the next line throws, so only call this after a login that must open it.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult routes the result to the activity's onActivityResult under the request
        // code of that started intent.
        shadowOf(activity).receiveResult(login.intent, resultCode, data);
        // Runs the callbacks the bridge posts in reply, so callers can assert right after.
        ShadowLooper.idleMainLooper();
    }

    /** Logs in with no stored token, so the login screen opens and gets this result. */
    private static MainActivity login(int resultCode, Intent data)
    {
        // Launch.main clears the native record, but setup dispatches once at launch, so later
        // dispatches from this login start at index 1.
        MainActivity activity = Launch.main();
        activity.fbHandler.FBW_Login("email");
        // The login request is posted, so the looper must run before any started activity can be
        // found.
        ShadowLooper.idleMainLooper();
        loginResult(activity, resultCode, data);
        return activity;
    }

    private static MainActivity loggedIn(String token, long expires)
    {
        // expires is an absolute time in milliseconds; a value already in the past leaves no
        // token, as logoutAndExpiryClearTheToken shows.
        return login(Activity.RESULT_OK, new Intent().putExtra("access_token", token).putExtra("expires", expires));
    }

    private static long inAnHour()
    {
        // 3600000 ms is one hour from now.
        return System.currentTimeMillis() + 3600000;
    }

    @Test
    public void setupPicksUpAnExistingLogin()
    {
        Launch.main();
        // With no stored token, setup dispatches code 0 with "User cancelled".
        assertEquals(Arrays.asList(Arrays.asList(0, "User cancelled")), NativeGame.calls("FBDROID_dispatch"));

        loggedIn("tok-1", inAnHour());
        // This second launch clears the record, yet still reports code 1 for tok-1, so the earlier
        // activity's login outlives it.
        Launch.main();
        assertEquals(Arrays.asList(Arrays.asList(1, connected("tok-1"))), NativeGame.calls("FBDROID_dispatch"));
    }

    @Test
    public void initReportsTheStoredToken()
    {
        MainActivity activity = Launch.main();
        activity.fbHandler.FBW_Init();
        ShadowLooper.idleMainLooper();
        // With no token, FBW_Init answers code 0 and "NOTOKEN".
        assertTrue(NativeGame.received("FBDROID_dispatch", 0, "NOTOKEN"));

        activity = loggedIn("tok-2", inAnHour());
        activity.fbHandler.FBW_Init();
        ShadowLooper.idleMainLooper();
        // Index 2 because the launch dispatch is at 0 and the login result at 1; init then repeats
        // the connected session.
        assertEquals(Arrays.asList(1, connected("tok-2")), NativeGame.calls("FBDROID_dispatch").get(2));
    }

    @Test
    public void loginOpensTheLoginScreenAndTakesItsResult()
    {
        MainActivity activity = Launch.main();
        Facebook fb = activity.fbHandler;
        fb.FBW_Login("email,public_profile");
        ShadowLooper.idleMainLooper();
        // peek leaves the started activity queued so loginResult can pop it on the next step.
        ShadowActivity.IntentForResult login = shadowOf(activity).peekNextStartedActivityForResult();
        // The comma-separated permission string arrives as a list extra, split in order.
        assertEquals(new ArrayList<String>(Arrays.asList("email", "public_profile")),
                login.intent.getStringArrayListExtra("permissions"));
        loginResult(activity, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok-1").putExtra("expires", inAnHour()));
        assertTrue(NativeGame.received("FBDROID_dispatch", 1, connected("tok-1")));
        assertEquals("tok-1", fb.FBW_getAccessToken());

        NativeGame.clear();
        // A second login with a live token dispatches straight away and opens no login screen.
        fb.FBW_Login("email,public_profile");
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList(Arrays.asList(1, connected("tok-1"))), NativeGame.calls("FBDROID_dispatch"));
    }

    @Test
    public void loginCancelledOrFailed()
    {
        login(Activity.RESULT_CANCELED, null);
        // Index 1 because index 0 is the same text dispatched at launch; a cancelled result
        // repeats it.
        assertEquals(Arrays.asList(0, "User cancelled"), NativeGame.calls("FBDROID_dispatch").get(1));

        MainActivity activity = loggedIn("tok-1", inAnHour());
        // A result carrying an "error" extra dispatches code 0 with that message and drops the
        // earlier token, after which FBW_getAccessToken returns the empty string, not null.
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("error", "Network unreachable"));
        assertTrue(NativeGame.received("FBDROID_dispatch", 0, "Network unreachable"));
        assertEquals("", activity.fbHandler.FBW_getAccessToken());
    }

    @Test
    public void logoutAndExpiryClearTheToken()
    {
        MainActivity activity = loggedIn("tok-1", inAnHour());
        activity.fbHandler.FBW_Logout();
        assertEquals("", activity.fbHandler.FBW_getAccessToken());

        // An expiry one second in the past leaves no token even though the result was RESULT_OK.
        activity = loggedIn("tok-old", System.currentTimeMillis() - 1000);
        assertEquals("", activity.fbHandler.FBW_getAccessToken());
    }

    @Test
    public void inviteShowsTheRequestText()
    {
        Launch.main().fbHandler.FBW_Invite("Play with me");
        // FBW_Invite shows its text as the message of an alert dialog.
        assertEquals("Play with me", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Clears the record first so the answer is dispatch 0, requires code 1, and parses the payload
     * as JSON with "path" and "parameters".
     */
    private static JSONObject api(Facebook fb, String request) throws Exception
    {
        NativeGame.clear();
        fb.FBW_Api(request);
        ShadowLooper.idleMainLooper();
        List<Object> answer = NativeGame.calls("FBDROID_dispatch").get(0);
        assertEquals(1, answer.get(0));
        return new JSONObject((String) answer.get(1));
    }

    @Test
    public void apiSplitsPathAndParameters() throws Exception
    {
        Facebook fb = loggedIn("tok-1", inAnHour()).fbHandler;

        // Path comes before "/?/", pairs are joined by "/&/" and split on "/=/"; this request
        // gives path "me" with fields "id,name" and limit "5", values kept as strings.
        JSONObject me = api(fb, "me/?/fields/=/id,name/&/limit/=/5");
        assertEquals("me", me.getString("path"));
        assertEquals("{\"fields\":\"id,name\",\"limit\":\"5\"}", me.getJSONObject("parameters").toString());

        // Without "/?/" the whole request is the path and the parameters are empty.
        JSONObject friends = api(fb, "me/friends");
        assertEquals("me/friends", friends.getString("path"));
        assertEquals(0, friends.getJSONObject("parameters").length());

        // "nopair" has no "/=/" and is dropped; only the first "/=/" splits a pair, so q gets
        // "a/=/b".
        JSONObject odd = api(fb, "me/?/nopair/&/q/=/a/=/b");
        assertEquals(1, odd.getJSONObject("parameters").length());
        assertEquals("a/=/b", odd.getJSONObject("parameters").getString("q"));

        fb.FBW_Logout();
        NativeGame.clear();
        fb.FBW_Api("me");
        ShadowLooper.idleMainLooper();
        // After logout FBW_Api answers code 0 instead of calling.
        assertEquals(0, NativeGame.calls("FBDROID_dispatch").get(0).get(0));
    }

    private static List<String> appEvents()
    {
        // Message text of every "AppEvents" log entry, in logging order; each sent event adds one.
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEvents"))
            events.add(item.msg);
        return events;
    }

    @Test
    public void eventsReachTheLogger()
    {
        Facebook fb = Launch.main().fbHandler;

        // Handles are positive; 0 is rejected further down like any unissued handle.
        int purchase = fb.FBW_NewEvent();
        assertTrue(purchase > 0);
        // Name 0 logs as fb_mobile_purchase, 1 as fb_mobile_initiated_checkout, 2 as
        // fb_mobile_spent_credits.
        fb.FBW_setEventName(purchase, 0);
        // Param 1 is the value, param 0 the currency and param 3 goes into the bundle as
        // fb_content_id; the logged line is name, value, currency if set, then the bundle.
        fb.FBW_setEventParam(purchase, 1, 4.99);
        fb.FBW_setEventParam(purchase, 0, "EUR");
        fb.FBW_setEventParam(purchase, 3, "gems_100");
        fb.FBW_sendEvent(purchase);
        assertEquals(Arrays.asList("fb_mobile_purchase 4.99 EUR Bundle[{fb_content_id=gems_100}]"), appEvents());

        int checkout = fb.FBW_NewEvent();
        // Sending freed the slot, so the next event gets the same handle.
        assertEquals(purchase, checkout);
        fb.FBW_setEventName(checkout, 1);
        fb.FBW_setEventParam(checkout, 1, 2.5);
        fb.FBW_sendEvent(checkout);
        int credits = fb.FBW_NewEvent();
        fb.FBW_setEventName(credits, 2);
        // An int value is logged as a double: 30 becomes "30.0".
        fb.FBW_setEventParam(credits, 1, 30);
        fb.FBW_sendEvent(credits);
        assertEquals("fb_mobile_initiated_checkout 2.5 Bundle[{}]", appEvents().get(1));
        assertEquals("fb_mobile_spent_credits 30.0 Bundle[{}]", appEvents().get(2));
    }

    @Test
    public void eventSlotsAreFreedAndReused()
    {
        Facebook fb = Launch.main().fbHandler;
        int unknown = fb.FBW_NewEvent();
        int aborted = fb.FBW_NewEvent();
        // Name 9 maps to no event, so sending logs nothing but still frees the slot.
        fb.FBW_setEventName(unknown, 9);
        fb.FBW_sendEvent(unknown);
        fb.FBW_abortEvent(aborted);
        // Both freed slots come back, in the order they were first handed out.
        assertEquals(unknown, fb.FBW_NewEvent());
        assertEquals(aborted, fb.FBW_NewEvent());

        fb.FBW_abortEvent(aborted);
        // An aborted handle, 0, -1 and the never-issued 99 are ignored by every event call:
        // nothing is logged and nothing throws.
        for (int handle : new int[]{aborted, 0, -1, 99}) {
            fb.FBW_setEventName(handle, 1);
            fb.FBW_setEventParam(handle, 0, "EUR");
            fb.FBW_setEventParam(handle, 1, 1.0);
            fb.FBW_sendEvent(handle);
            fb.FBW_abortEvent(handle);
        }
        assertTrue(appEvents().isEmpty());
        // The ignored calls left the freed slot alone, so it is handed out next.
        assertEquals(aborted, fb.FBW_NewEvent());
    }
}
