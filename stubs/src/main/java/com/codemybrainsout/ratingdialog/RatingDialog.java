// Working replacement for the rating dialog library, which is not served. Each show() counts a
// session in SharedPreferences, and the dialog appears on the session-th only. A rating below the
// threshold asks for feedback (views tagged "rating", "feedback" and "submit") and hands its text
// to onRatingBarFormSubmit; a higher one just closes.
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class RatingDialog extends Dialog
{
    private final int session;

    private RatingDialog(final Builder builder)
    {
        super(builder.context);
        session = builder.session;

        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(builder.context);
        title.setText("How would you rate this app?");
        final RatingBar rating = new RatingBar(builder.context);
        rating.setTag("rating");
        rating.setNumStars(5);
        rating.setStepSize(1);
        final EditText feedback = new EditText(builder.context);
        feedback.setTag("feedback");
        feedback.setHint("Tell us what to improve");
        final Button submit = new Button(builder.context);
        submit.setTag("submit");
        submit.setText("Submit");
        feedback.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);
        layout.addView(title);
        layout.addView(rating, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(feedback);
        layout.addView(submit);
        setContentView(layout);

        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float stars, boolean fromUser)
            {
                if (stars < builder.threshold) {
                    feedback.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.VISIBLE);
                } else {
                    dismiss();
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                builder.onFormSubmit.invoke(feedback.getText().toString());
                dismiss();
            }
        });
    }

    @Override
    public void show()
    {
        SharedPreferences preferences = getContext().getSharedPreferences("RatingDialog", Context.MODE_PRIVATE);
        int sessions = preferences.getInt("sessions", 0) + 1;
        preferences.edit().putInt("sessions", sessions).apply();
        if (sessions == session)
            super.show();
    }

    public static class Builder
    {
        private final Context context;
        private float threshold;
        private int session;
        private Function1<String, Unit> onFormSubmit;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder threshold(float threshold)
        {
            this.threshold = threshold;
            return this;
        }

        public Builder session(int session)
        {
            this.session = session;
            return this;
        }

        public Builder onRatingBarFormSubmit(Function1<String, Unit> onFormSubmit)
        {
            this.onFormSubmit = onFormSubmit;
            return this;
        }

        public RatingDialog build()
        {
            return new RatingDialog(this);
        }
    }
}
