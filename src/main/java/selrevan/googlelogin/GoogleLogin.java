/*
 * Wraps Google Sign-In for a native caller. The constructor builds a sign-in client that asks for
 * an ID token and email, then calls the native GAuthInit. checkStatus reuses an account already
 * signed in, while signIn opens the sign-in screen, whose result must come back through
 * onActivityResult. Both paths end in GAuthDispatch: code 1 with the ID token on success, or code
 * 0 with an error string on failure.
 */
package selrevan.googlelogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleLogin {
    /**
     * Request code for the sign-in launch; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int RC_SIGN_IN = 9001;
    GoogleSignInClient googleClient;
    Activity spawner;

    public native void GAuthInit();
    public native void GAuthDispatch(int what, String msg);
    /**
     * clientId goes to requestIdToken, so the dispatched token is issued for that client ID.
     */
    public GoogleLogin ( Activity activity, String clientId ) {
        spawner = activity;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        googleClient = GoogleSignIn.getClient(spawner, gso);
        GAuthInit();
    }


    private void processAccount ( GoogleSignInAccount account ) {
        String idToken = account.getIdToken();
        Log.w("SDL", "SUCCESS!");
        GAuthDispatch(1, idToken);
    }


    /**
     * Shows no UI; when no account is signed in, native code gets no callback at all.
     */
    public void checkStatus () {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(spawner);
        if ( account == null ) {
            return;
        }
        processAccount(account);
    }


    public void signIn() {
        Intent signInIntent = googleClient.getSignInIntent();
        spawner.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * The host activity must call this from its own onActivityResult, because
     * startActivityForResult in signIn delivers the result there.
     */
    public void onActivityResult ( int requestCode, int resultCode, Intent data ) {
        if ( requestCode == RC_SIGN_IN ) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }


    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            processAccount(completedTask.getResult(ApiException.class));
        } catch (ApiException e) {
            Log.w("SDL", "signInResult:failed " + e.getMessage());
            // GoogleApiAvailability turns the status code into a readable message for the native
            // side.
            GAuthDispatch(0, GoogleApiAvailability.getInstance().getErrorString(e.getStatusCode()));
        }
    }
}
