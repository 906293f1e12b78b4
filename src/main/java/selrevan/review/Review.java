/*
 * Shows an in-app rating dialog and passes text typed into its feedback form to native code
 * through REVIEW_feedback. The constructor calls REVIEW_init. askReview posts its work to the UI
 * thread, so any thread may call it.
 */
package selrevan.review;

import android.app.Activity;

import com.codemybrainsout.ratingdialog.RatingDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Review {
    private Activity spawner;
    public native void REVIEW_init();
    public native void REVIEW_feedback (String msg);
    public Review(Activity activity) {
        spawner = activity;
        REVIEW_init();
    }
    public void askReview() {
        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // threshold(3) and session(10) are passed straight to the library's builder.
                new RatingDialog.Builder(spawner)
                        .threshold(3)
                        .session(10)
                        .onRatingBarFormSubmit(new Function1<String, Unit>() {
                            @Override public Unit invoke(String feedback) {
                                REVIEW_feedback(feedback);
                                // The Kotlin Function1 interface requires a return value, so
                                // Unit.INSTANCE stands in for none.
                                return Unit.INSTANCE;
                            }
                        })
                        .build()
                        .show();
            }
        });
    }
};
