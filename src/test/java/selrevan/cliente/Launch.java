/*
 * Test helper that starts the app the way the launcher would and waits for native calls made off
 * the main looper. controller clears the native record, resolves the manifest's launcher activity
 * through the package manager, builds it with Robolectric and runs posted startup work; main
 * returns the activity. awaitNative polls the record while idling the main looper.
 */
package selrevan.cliente;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import libmain.NativeGame;

/** Starts the app as Android would: the manifest's launcher activity, with a new record of native calls. */
final class Launch
{
    static ActivityController<MainActivity> controller()
    {
        // Cleared first so a test sees only calls made from this launch onward.
        NativeGame.clear();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // If the manifest declares no launcher activity, resolveActivity returns null and this
        // line throws.
        ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        launcher.setClassName(info.packageName, info.name);
        try {
            // asSubclass throws ClassCastException when the launcher activity is not MainActivity
            // or a subclass.
            Class<? extends MainActivity> activity = Class.forName(info.name).asSubclass(MainActivity.class);
            // setup drives create, start, resume and makes the activity visible; the idle then
            // runs work posted during startup.
            ActivityController<MainActivity> controller = Robolectric.buildActivity((Class<MainActivity>) activity, launcher).setup();
            ShadowLooper.idleMainLooper();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static MainActivity main()
    {
        return controller().get();
    }

    /** Waits up to five seconds for the native side to receive this call. */
    static void awaitNative(Object... call) throws InterruptedException
    {
        // At most 100 rounds of 50 ms, five seconds; each round idles the looper so callbacks
        // posted to the main thread can run.
        for (int i = 0; i < 100 && !NativeGame.received(call); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        if (!NativeGame.received(call))
            throw new AssertionError("native side did not receive " + java.util.Arrays.toString(call) + ", got " + NativeGame.calls());
    }
}
