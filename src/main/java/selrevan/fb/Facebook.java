/*
 * Bridges the Facebook SDK to native code. The constructor posts SDK setup to the UI thread, where
 * the native side is initialised, login callbacks are registered and any saved login is looked up.
 * Login outcomes and Graph API replies return through FBDROID_dispatch: status 1 means success,
 * with login messages carrying a JSON object holding the token, and 0 means failure, with a text
 * message. Analytics events are built step by step: FBW_NewEvent returns an integer handle into
 * events, the setters fill that handle's Bundle, and FBW_sendEvent logs it and frees the slot, as
 * FBW_abortEvent also does.
 */
package selrevan.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoginStatusCallback;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;

public class Facebook
{
    // Root
    Activity spawner;

    // Facebook
    CallbackManager     FBLoginCBManager;
    /**
     * Created in FBDROIDSetup on the UI thread, so it stays null until that posted setup has run.
     */
    AppEventsLogger logger;

    // Events
    private int lastEvent;
    /**
     * The index is the handle held by native code. A null entry marks a free slot.
     */
    private ArrayList<Bundle> events;

    public Facebook(Activity act)
    {
        spawner = act;

        // Handles start at 1 because slot 0 is reserved.
        lastEvent = 1;
        events = new ArrayList<Bundle>();
        // Slot 0 is the invalid handle and never holds an event.
        events.add(null);

        // Setup runs later on the UI thread, not inside the constructor. That is why
        // FBLoginCBManager can still be null when onActivityResult is reached.
        spawner.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                Log.e("SDL","FB WILL INIT");
                FacebookSdk.sdkInitialize(spawner);
                FBDROIDSetup();
                Log.e("SDL","FB DID INIT");
            }
        });
    }

    // facebook-wrapper
    public String FBW_getAccessToken()
    {
        // Returns an empty string when there is no token or the token has expired.
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if(token != null && !token.isExpired()){
            return token.getToken();
        }
        return "";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if( FBLoginCBManager != null ) FBLoginCBManager.onActivityResult(requestCode, resultCode, data);
    }

    // Facebook ( extracted for abstraction )

    // TODO: move this to many methods for better flexibility? or check a better alternative dispatch
    // 1 -> onLogin ( status = connected, authResponse.accessToken = facebook_token )
    public void FBLoginSuccess(String token){
        // Token "abc" is dispatched with status 1 as
        // {"status":"connected","authResponse":{"accessToken":"abc"}}.
        FBDROID_dispatch(1, "{\"status\":\"connected\",\"authResponse\":{\"accessToken\":\""+token+"\"}}");
    }

    // Native Bindings
    public native void FBDROID_init();
    public native void FBDROID_dispatch(int status, String message);

    protected void FBDROIDSetup()
    {
        // Native init runs before any callback below can dispatch to it.
        FBDROID_init();
        FBLoginCBManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(FBLoginCBManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e("SDL", "FBLoginCBManager::onSuccess");
                        final AccessToken at = loginResult.getAccessToken();
                        FBLoginSuccess( at.getToken() );
                    }

                    @Override
                    public void onCancel() {
                        Log.e("SDL", "LoginManager::onCancel");
                        FBDROID_dispatch(0, "User cancelled");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        exception.printStackTrace();
                        Log.e("SDL", "LoginManager::onError " + exception.toString());
                        // On a login error the session is logged out first. The failure then
                        // carries the exception's message, or "EMPTY Exception" when it has none.
                        LoginManager.getInstance().logOut();
                        String message = exception.getLocalizedMessage();

                        if(message == null)
                            message = "EMPTY Exception";
                        FBDROID_dispatch(0, message);
                    }
                });

        logger = AppEventsLogger.newLogger(spawner);

        // Looks up an existing login at startup. A found token is reported as a login success, a
        // failure is reported as "User cancelled", and errors are ignored.
        LoginManager.getInstance().retrieveLoginStatus(spawner, new LoginStatusCallback() {
            @Override
            public void onCompleted(AccessToken accessToken) {
                FBLoginSuccess( accessToken.getToken() );
            }

            @Override
            public void onFailure() {
                FBDROID_dispatch(0, "User cancelled");
            }

            @Override
            public void onError(Exception exception) {}
        });
        Log.e("SDL","FB DID SETUP");
    }

    /**
     * Silent check. A refreshable token is reported as a login, and any failure dispatches 0
     * "NOTOKEN" without prompting the user.
     */
    public void FBW_Init()
    {
        spawner.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                Log.e("SDL", "FB WILL CHECK");
                AccessToken.refreshCurrentAccessTokenAsync(new FBAccessTokenCallback() {
                    @Override
                    public void success(AccessToken token)
                    {
                        Log.e("SDL","FB CHECK OK");
                        FBLoginSuccess(token.getToken());
                    }
                    @Override
                    public void failure(FacebookException error)
                    {
                        Log.e("SDL","FB CHECK FAIL");
                        FBDROID_dispatch(0, "NOTOKEN");
                    }
                });
            }
        });
    }

    /**
     * Like FBW_Init, except that a failed refresh starts an interactive login. Its outcome arrives
     * through the callbacks registered in FBDROIDSetup.
     */
    public void FBW_Login(final String scopes)
    {
        spawner.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                Log.e("SDL", "FB WILL CHECK");
                AccessToken.refreshCurrentAccessTokenAsync(new FBAccessTokenCallback() {
                    @Override
                    public void success(AccessToken token)
                    {
                        Log.e("SDL","FB CHECK OK");
                        FBLoginSuccess(token.getToken());
                    }
                    @Override
                    public void failure(FacebookException error)
                    {
                        Log.e("SDL","FB CHECK FAIL, WILL LOGIN");

                        // Scopes are comma separated, so "public_profile,email" requests two read
                        // permissions.
                        LoginManager.getInstance().logInWithReadPermissions( spawner, Arrays.asList( scopes.split(",") ) );
                    }
                });
            }
        });
    }

    public void FBW_Logout()
    {
        spawner.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                Log.e("SDL", "Will Logout");
                LoginManager.getInstance().logOut();
            }
        });
    }

    public void FBW_Invite(final String label)
    {
        spawner.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                Log.e("SDL", "Will invite " + label);
                // Opens the game request dialog with the label as its message.
                GameRequestDialog.show(spawner, new GameRequestContent.Builder()
                        .setMessage(label)
                        .build());
            }
        });
    }

    public void FBW_Api(final String request)
    {
        spawner.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                Log.e("SDL", "Will api " + request);

                GraphRequest r = new GraphRequest();
                r.setAccessToken(AccessToken.getCurrentAccessToken());

                r.setCallback(new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response)
                    {
                        Log.e("SDL", "Will answer " + response.getError());
                        String json = response.getRawResponse();
                        if(json == null) json = "EMPTY RESPONSE";
                        // Status is 1 only when the response carries no error. Native code
                        // receives the raw response text, or "EMPTY RESPONSE" when it has none.
                        FBDROID_dispatch(response.getError() == null ? 1 : 0, json);
                    }
                });

                // Path, parameter list and key/value pairs are separated by the literal
                // sequences "/?/", "/&/" and "/=/"
                Bundle params = new Bundle();
                // "me/?/fields/=/id,name/&/limit/=/5" gives path "me" and parameters
                // fields=id,name and limit=5. A pair without "/=/" is dropped, and a request
                // without "/?/" sends no parameters.
                String[] tokens = request.split("/\\?/", 2);
                String[] paramsList = new String[0];

                // Set Graph Path
                r.setGraphPath(tokens[0]);

                // Process Parameters
                int i, l;
                if(tokens.length > 1) paramsList = tokens[1].split("/&/");

                for(i = 0, l = paramsList.length; i < l; i++){
                    tokens = paramsList[i].split("/=/", 2);
                    if(tokens.length == 2) params.putString(tokens[0], tokens[1]);
                }
                r.setParameters(params);
                r.executeAsync();
            }
        });
    }

    /**
     * Maps native parameter ids 0 to 6 to event keys. Id 1 is an internal value key that
     * FBW_sendEvent extracts. Any other id gives "", which both setters treat as "ignore".
     */
    protected String getParamName(int _param)
    {
        switch(_param){
            case 0: return AppEventsConstants.EVENT_PARAM_CURRENCY;
            case 1: return "__EVENT__VALUE__";
            case 2: return AppEventsConstants.EVENT_PARAM_CONTENT;
            case 3: return AppEventsConstants.EVENT_PARAM_CONTENT_ID;
            case 4: return AppEventsConstants.EVENT_PARAM_CONTENT_TYPE;
            case 5: return AppEventsConstants.EVENT_PARAM_NUM_ITEMS;
            case 6: return AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE;
        }
        return "";
    }

    /**
     * Event slots are reused. lastEvent never exceeds the lowest free slot above 0, so the scan
     * starts there and grows the list only when no slot is free. Handles start at 1.
     */
    public int FBW_NewEvent()
    {
        // With events [null, B, null, B] and lastEvent 1, the scan stops at 2 and returns 2. The
        // next call passes the full slot 3, reaches size 4, appends a slot and returns 4.
        while(lastEvent < events.size() && events.get(lastEvent) != null)
            lastEvent++;
        if(lastEvent == events.size())
            events.add(null);
        events.set(lastEvent, new Bundle());

        return lastEvent;
    }

    public void FBW_setEventName(int event, int name)
    {
        // Out-of-range or freed handles are ignored without error.
        if(event > 0 && event < events.size() && events.get(event) != null)
            events.get(event).putInt("__EVENT__NAME__", name);
    }

    public void FBW_abortEvent(int event)
    {
        if(event <= 0 || event >= events.size() || events.get(event) == null)
            return;
        events.set(event, null);

        // Lowering lastEvent to the freed slot lets the next FBW_NewEvent reuse it.
        if(lastEvent > event)
            lastEvent = event;
    }

    public void FBW_setEventParam(int event, int param, String value)
    {
        if(event <= 0 || event >= events.size() || events.get(event) == null)
            return;

        String paramName = getParamName(param);
        // Unknown parameter ids are dropped instead of stored under an empty key.
        if(!paramName.equals(""))
            events.get(event).putString(paramName, value);
    }

    public void FBW_setEventParam(int event, int param, double value)
    {
        if(event <= 0 || event >= events.size() || events.get(event) == null)
            return;

        String paramName = getParamName(param);
        if(!paramName.equals(""))
            events.get(event).putDouble(paramName, value);
    }

    public void FBW_sendEvent(int event)
    {
        if(event <= 0 || event >= events.size() || events.get(event) == null)
            return;
        double value = 0;
        // An event whose name was never set reads -1. It matches no case, so nothing is logged,
        // but the slot is still freed below.
        final int name = events.get(event).getInt("__EVENT__NAME__", -1);
        // The internal name and value keys are removed so they are not sent as event parameters.
        events.get(event).remove("__EVENT__NAME__");

        value = events.get(event).getDouble("__EVENT__VALUE__", 0);
        events.get(event).remove("__EVENT__VALUE__");

        switch(name){
            case 0:
            {
                // Currency defaults to "USD". It is removed from the bundle because logPurchase
                // takes it as a separate argument. A code that Currency.getInstance rejects throws
                // IllegalArgumentException.
                final String currency = events.get(event).getString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
                events.get(event).remove(AppEventsConstants.EVENT_PARAM_CURRENCY);
                logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency), events.get(event));
            } break;
            // Name 1 logs initiated checkout and name 2 logs spent credits, each with the
            // extracted value, which defaults to 0.
            case 1: logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, value, events.get(event)); break;
            case 2: logger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, value, events.get(event)); break;
        }

        // Once logged, the bundle is handed off and the slot freed, so the handle is no longer
        // valid.
        events.set(event, null);

        if(lastEvent > event)
            lastEvent = event;
    }
}
