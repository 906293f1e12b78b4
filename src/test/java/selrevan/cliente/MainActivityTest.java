/*
 * Robolectric tests of MainActivity: the launch layout and the bridges it starts, splash removal
 * and banner placement, orientation lock and system bars, the default language, routing of
 * activity results, teardown with and without a socket, and forwarding of JNI exceptions. Each
 * test launches through Launch.main or Launch.controller and reads back the views, the native call
 * record or the log.
 */
package selrevan.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Locale;

import gameserver.GameServer;
import libmain.NativeGame;
import selrevan.sio.SocketIO;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void launchShowsSplashAndStartsEveryBridge()
    {
        MainActivity activity = Launch.main();
        // Prints the launch and each native call to standard output; nothing below depends on it.
        System.out.println(activity.getLocalClassName() + " launched, splash " + activity.splash);
        for (List<Object> call : NativeGame.calls())
            System.out.println("native side received " + call);

        // AppTheme yields no action bar.
        assertEquals(R.style.AppTheme, activity.getThemeResId());
        assertNull(activity.getActionBar());
        // The splash is an image with a drawable, filling a RelativeLayout in both directions.
        View splash = activity.findViewById(R.id.splash);
        assertSame(activity.splash, splash);
        assertNotNull(((ImageView) splash).getDrawable());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
        assertTrue(splash.getParent() instanceof RelativeLayout);

        assertNotNull(activity.firebaseHandler);
        assertNotNull(activity.fbHandler);
        assertNotNull(activity.sioHandler);
        assertNotNull(activity.store);
        assertNotNull(activity.review);
        assertNotNull(activity.gauth);
        // Each of the six bridges announces itself to the native side at launch; the store's init
        // carries "GOOGLE".
        assertTrue(NativeGame.received("Firebase_init"));
        assertTrue(NativeGame.received("FBDROID_init"));
        assertTrue(NativeGame.received("SIODROID_init"));
        assertTrue(NativeGame.received("cppInit", "GOOGLE"));
        assertTrue(NativeGame.received("REVIEW_init"));
        assertTrue(NativeGame.received("GAuthInit"));
    }

    @Test
    public void removeSplashTwiceIsHarmless()
    {
        MainActivity activity = Launch.main();
        ViewGroup layout = (ViewGroup) activity.splash.getParent();

        activity.removeSplash();
        // The second call must do nothing: the splash is null and the layout is left empty.
        activity.removeSplash();

        assertNull(activity.splash);
        assertNull(activity.findViewById(R.id.splash));
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void presentBannerPinsItToTheTopCentre()
    {
        MainActivity activity = Launch.main();
        View banner = new View(activity);

        // presentBanner adds the view to the splash's parent, aligned to the top, centred, with
        // wrap-content width.
        activity.presentBanner(banner);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertSame(activity.splash.getParent(), banner.getParent());
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_HORIZONTAL));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
    }

    @Test
    public void lockLandscapeKeepsTheSideTheDeviceIsOn()
    {
        MainActivity activity = Launch.main();

        activity.lockLandscape(true);
        // At the default rotation the lock picks plain landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // At rotation 270 the lock picks reverse landscape so the screen keeps the side the device
        // is on; false unlocks to SENSOR.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        activity.lockLandscape(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());

        activity.lockLandscape(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void invalidateLayoutHidesTheSystemBars()
    {
        MainActivity activity = Launch.main();

        activity.invalidateLayout();

        WindowInsetsController controller = activity.getWindow().getInsetsController();
        // Masking the requested visible types with status and navigation bars must give 0, so both
        // are hidden and come back only on a swipe.
        assertEquals(0, controller.getRequestedVisibleTypes() & (WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()));
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.getSystemBarsBehavior());
    }

    @Test
    public void defaultLanguageIsTheLocales()
    {
        MainActivity activity = Launch.main();
        Locale before = Locale.getDefault();
        // The default locale is process-wide, so it is restored in finally whatever the assertion
        // does.
        try {
            Locale.setDefault(Locale.FRANCE);
            assertEquals("fr", activity.defaultLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void onActivityResultReachesFacebookAndGoogle()
    {
        MainActivity activity = Launch.main();

        // Facebook's request code goes to the Facebook bridge and 9001 to Google sign-in, each
        // dispatching code 1.
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "tok-1")
                .putExtra("expires", System.currentTimeMillis() + 3600000));
        activity.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("idToken", "gid-1"));

        assertTrue(NativeGame.received("FBDROID_dispatch", 1,
                "{\"status\":\"connected\",\"authResponse\":{\"accessToken\":\"tok-1\"}}"));
        assertTrue(NativeGame.received("GAuthDispatch", 1, "gid-1"));
    }

    @Test
    public void onDestroyWithoutSocket()
    {
        // Destroying when no socket ever connected must not throw.
        Launch.controller().destroy();
    }

    @Test
    public void onDestroyClosesTheSocketSilently() throws Exception
    {
        // try-with-resources closes the server even when an assertion fails.
        try (GameServer server = new GameServer()) {
            ActivityController<MainActivity> controller = Launch.controller();
            SocketIO socket = controller.get().sioHandler;
            socket.SIO_Connect(server.url());
            // A connection is dispatched as code 1 with empty text.
            Launch.awaitNative("SIODROID_dispatch", 1, "");

            controller.destroy();

            // Polled up to five seconds because the socket may finish closing after destroy
            // returns; the id then reads null.
            for (int i = 0; i < 100 && socket.SIO_GetUUID() != null; i++)
                Thread.sleep(50);
            assertNull(socket.SIO_GetUUID());
            // The extra wait catches a late dispatch: closing from onDestroy adds none, leaving
            // only the connect.
            Thread.sleep(200);
            assertEquals(1, NativeGame.calls("SIODROID_dispatch").size());
        }
    }

    @Test
    public void onJNIExceptionIsReportedToCrashlytics()
    {
        MainActivity activity = Launch.main();
        RuntimeException fault = new RuntimeException("native fault");

        activity.onJNIException(fault);

        // onJNIException logs the same throwable under the "Crashlytics" tag.
        assertSame(fault, ShadowLog.getLogsForTag("Crashlytics").get(0).throwable);
    }
}
