/*
 * Hosts the native game in an Android activity. onCreate applies the theme, lays a full-screen
 * splash view over the layout, then builds the Firebase, Facebook, socket, store, review and
 * Google login helpers, each given this activity. Public methods that touch views or windows
 * (presentBanner, removeSplash, invalidateLayout) post their work to the UI thread, so other
 * threads can call them. Activity results go to the Facebook and Google login helpers, and
 * onDestroy shuts down the socket helper before the base teardown.
 */
package selrevan.cliente;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import selrevan.fb.Facebook;
import selrevan.firebase.AdMobPresenter;
import selrevan.firebase.Firebase;
import selrevan.googlelogin.GoogleLogin;
import selrevan.review.Review;
import selrevan.sio.SocketIO;
import selrevan.store.Store;

import java.util.Locale;

import org.oxygine.lib.OxygineActivity;

public class MainActivity extends OxygineActivity implements AdMobPresenter
{
    Firebase firebaseHandler;
    Facebook fbHandler;
    SocketIO sioHandler;
    Store store;
    Review review;
    GoogleLogin gauth;
    protected View splash;

    @Override
    public void presentBanner(final View banner)
    {
        // The banner may be handed over from any thread, so adding it is posted to the UI thread.
        // It keeps its natural size and sits at the top centre of the layout.
        runOnUiThread( new Runnable(){
            @Override
            public void run(){
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, // width
                    RelativeLayout.LayoutParams.WRAP_CONTENT // height
                );
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                mLayout.addView(banner, params);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.e("SDL", "MainActivity");

        // The splash and every helper below are created only after the base activity's onCreate
        // has run.
        super.onCreate(savedInstanceState);

        setTheme(R.style.AppTheme);

        showSplash();

        String data = getIntent().getDataString();
        if(data != null) {
            String[] split = data.split("//", 2);
            if(split.length > 1) {
                String playerCode = split[1];
            }
        }

        // setup firebase
        this.firebaseHandler = new Firebase(this, this);

        // setup facebook
        this.fbHandler = new Facebook(this);

        // setup socket.io
        this.sioHandler = new SocketIO(this);

        // setup google payment handling
        this.store = new Store(this);

        // setup google review handling
        this.review = new Review(this);

        // setup google login
        final String googleClientId = getResources().getString(R.string.googleapi);
        // The client id passed to the login helper comes from the googleapi string resource.
        this.gauth = new GoogleLogin(this, googleClientId);
    }

    /**
     * Inflates the main layout and stretches it over the whole layout. Any exception is swallowed
     * and leaves splash null, so removeSplash then has nothing to remove.
     */
    protected void showSplash()
    {
        splash = null;

        try{
            splash = getLayoutInflater().inflate(R.layout.main, null);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );

            mLayout.addView(this.splash, params);
        }
        catch(Exception e){
        }
    }

    /**
     * Gives the device locale's language code, such as "en" or "es".
     */
    public String defaultLanguage(){
        return Locale.getDefault().getLanguage();
    }

    @Override
    public void onJNIException(Throwable e){
        // Throwables reported through this hook go to Firebase.recordException.
        Firebase.recordException(e);
    }

    /**
     * The removal runs on the UI thread. The null check makes repeated calls harmless and also
     * covers a splash that failed to inflate.
     */
    public void removeSplash()
    {
        runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                if(splash != null){
                    mLayout.removeView(splash);
                    splash = null;
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // The socket helper is shut down before the base activity's own teardown.
        sioHandler.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Each result is offered to both login helpers, and each helper decides whether it
        // applies. The null checks skip a helper that is not yet created.
        if( fbHandler != null ) fbHandler.onActivityResult(requestCode, resultCode, data);
        if( gauth != null ) gauth.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When locking, the current side is kept. A rotation of 180 or 270 selects reverse landscape,
     * and 0 or 90 selects normal landscape. Unlocking hands orientation back to the sensor.
     */
    public void lockLandscape(boolean lock)
    {
        if(lock){
            Display dis = getWindowManager().getDefaultDisplay();
            int rotation = dis.getRotation();

            if(rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_180)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Draws edge to edge and hides the status and navigation bars, which come back only briefly on
     * a swipe. Layout is then requested so that views resize to the newly freed area.
     */
    public void invalidateLayout()
    {
        runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                // fullscreen
                WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                final WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
                controller.hide(WindowInsetsCompat.Type.systemBars());
                controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

                // ensure all views are resized properly
                mLayout.requestLayout();
            }
        });
    }

    /**
     * The base activity's library list: SDL2 first, then main, whose shared object is libmain.so.
     */
    @Override
    protected String[] getLibraries(){
        return new String[]{
            "SDL2",
            "main"
        };
    }

    @Override
    protected String getMainSharedObject(){
        return "libmain.so";
    }
}
