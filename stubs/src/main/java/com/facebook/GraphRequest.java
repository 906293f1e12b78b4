// Stand-in for the Facebook SDK's Graph API request, which is not served and whose server can't be
// reached: with a valid token it answers with JSON of the path and parameters it received, without
// one with an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest
{
    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    private AccessToken accessToken;
    private Callback callback;
    private String graphPath;
    private Bundle parameters = new Bundle();

    public void setAccessToken(AccessToken accessToken)
    {
        this.accessToken = accessToken;
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    public void setGraphPath(String graphPath)
    {
        this.graphPath = graphPath;
    }

    public void setParameters(Bundle parameters)
    {
        this.parameters = parameters;
    }

    public void executeAsync()
    {
        Log.i("GraphRequest", "GET /" + graphPath + " " + parameters);
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer()
    {
        if (accessToken == null || accessToken.isExpired())
            return new GraphResponse(null, new FacebookException("An active access token must be used"));
        try {
            JSONObject params = new JSONObject();
            // Non-string parameter values read as null and are left out; the SDK sends them.
            for (String key : parameters.keySet())
                params.put(key, parameters.getString(key));
            return new GraphResponse(new JSONObject().put("path", graphPath).put("parameters", params).toString(), null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
    }
}
