/*
 * Builds its layout in code, with a progress spinner above a centred text view, with no title and
 * no way for the user to cancel it.
 */
package com.zaltanex.gamesdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional message, owned by the activity it is shown over; callers test the
 * owner before reusing the dialog.
 */
public class PayLoadingDialog extends Dialog {

    public TextView mTextView;

    public PayLoadingDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        // Recorded so callers can read getOwnerActivity to see which activity the dialog belongs
        // to.
        setOwnerActivity(activity);
        // Back and outside touches do not close it; only code can dismiss it.
        setCancelable(false);
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(activity));
        // Visible with empty text until setText or showText(false) is called.
        mTextView = new TextView(activity);
        mTextView.setGravity(Gravity.CENTER);
        layout.addView(mTextView);
        setContentView(layout);
    }

    public void showText(boolean show) {
        mTextView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void hideBackground() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
