// Stand-in for the Oxygine/SDL engine's Java glue, which is not served: an Activity whose layout
// hosts the game's views. The real one loads getLibraries() and starts the native game; this one
// loads no native library and only logs what it would load.
package org.oxygine.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Arrays;

public class OxygineActivity extends Activity
{
    protected static ViewGroup mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i("SDL", "libraries " + Arrays.toString(getLibraries()) + ", entry point in " + getMainSharedObject());
        mLayout = new RelativeLayout(this);
        setContentView(mLayout);
    }

    public void onJNIException(Throwable e)
    {
        Log.e("SDL", "JNI exception", e);
    }

    protected String[] getLibraries()
    {
        return new String[]{"main"};
    }

    protected String getMainSharedObject()
    {
        return "libmain.so";
    }
}
