/*
 * Robolectric tests of Google sign-in and the in-app review prompt. Sign-in starts an account
 * chooser for result with request code 9001, and the helper feeds back its result; GAuthDispatch
 * carries 1 with the id token or 0 with a reason. The review prompt counts asks across calls and
 * shows a dialog whose rating bar, feedback field and submit button are found by tag.
 */
package selrevan.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import libmain.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class SignInAndReviewTest
{
    private static void signIn(MainActivity activity, int resultCode, Intent data)
    {
        // Checks the request code and chooser component before answering, so a wrong intent fails
        // here.
        activity.gauth.signIn();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, chooser.requestCode);
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data);
    }

    @Test
    public void signInResultReachesTheNativeSide()
    {
        MainActivity activity = Launch.main();

        signIn(activity, Activity.RESULT_OK, new Intent().putExtra("idToken", "gid-1"));
        signIn(activity, Activity.RESULT_CANCELED, null);
        // Request code 1234 is not sign-in's, so it dispatches nothing.
        activity.onActivityResult(1234, Activity.RESULT_OK, new Intent().putExtra("idToken", "gid-2"));

        assertEquals(Arrays.asList(Arrays.asList(1, "gid-1"), Arrays.asList(0, "SIGN_IN_CANCELLED")),
                NativeGame.calls("GAuthDispatch"));
    }

    @Test
    public void checkStatusSendsTheLastSignedInAccount()
    {
        MainActivity activity = Launch.main();
        activity.gauth.checkStatus();
        // No account has signed in yet, so checkStatus dispatches nothing.
        assertTrue(NativeGame.calls("GAuthDispatch").isEmpty());

        signIn(activity, Activity.RESULT_OK, new Intent().putExtra("idToken", "gid-1"));
        // Cleared so the only dispatch left is checkStatus re-sending the last account's token.
        NativeGame.clear();
        activity.gauth.checkStatus();
        assertEquals(Arrays.asList(Arrays.asList(1, "gid-1")), NativeGame.calls("GAuthDispatch"));
    }

    /**
     * Asks the given number of times, runs the looper, and returns the latest dialog only while it
     * is showing, else null.
     */
    private static Dialog askReview(MainActivity activity, int times)
    {
        for (int i = 0; i < times; i++)
            activity.review.askReview();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void reviewShowsOnTheTenthAskOnly()
    {
        MainActivity activity = Launch.main();
        // Reset so no dialog shown during launch is taken for the review dialog.
        ShadowDialog.reset();
        // Nine asks show nothing, the tenth shows the dialog, and an eleventh after dismissing
        // shows nothing.
        assertNull(askReview(activity, 9));
        Dialog dialog = askReview(activity, 1);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertNull(askReview(activity, 1));
    }

    @Test
    public void lowRatingFeedbackReachesTheNativeSide()
    {
        MainActivity activity = Launch.main();
        Dialog dialog = askReview(activity, 10);
        ((RatingBar) dialog.getWindow().getDecorView().findViewWithTag("rating")).setRating(2);
        ((EditText) dialog.getWindow().getDecorView().findViewWithTag("feedback")).setText("too slow");
        // A rating of 2 with feedback and submit sends the text to REVIEW_feedback and closes the
        // dialog.
        dialog.getWindow().getDecorView().findViewWithTag("submit").performClick();

        assertEquals(Arrays.asList(Arrays.asList("too slow")), NativeGame.calls("REVIEW_feedback"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void highRatingJustCloses()
    {
        MainActivity activity = Launch.main();
        Dialog dialog = askReview(activity, 10);
        ((RatingBar) dialog.getWindow().getDecorView().findViewWithTag("rating")).setRating(5);

        // A rating of 5 closes the dialog at once, with no submit and no feedback sent.
        assertFalse(dialog.isShowing());
        assertTrue(NativeGame.calls("REVIEW_feedback").isEmpty());
    }
}
