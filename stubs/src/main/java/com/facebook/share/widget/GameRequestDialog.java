// Stand-in for the Facebook SDK's game request dialog, which is not served: it shows the request's
// message in a dialog, and Send logs the request that would go out.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog
{
    public static void show(Activity activity, final GameRequestContent content)
    {
        new AlertDialog.Builder(activity)
                .setMessage(content.getMessage())
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.i("GameRequest", "sent: " + content.getMessage());
                    }
                })
                .show();
    }
}
