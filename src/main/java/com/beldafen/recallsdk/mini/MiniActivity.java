/*
 * Shows a small popup window whose position comes from the SDK config gravity and which closes
 * itself after a delay that depends on that position. onCreate places the window, arms
 * hideRunnable on the main-thread handler and routes all six clickable views to onClick. It then
 * shows one of two layouts: the image layout when MiniShowManager reports msgTitle 2 and holds a
 * bitmap, otherwise the first layout, styled with host-app drawables looked up by name. A button
 * or background tap opens the configured activity and reports a click event, a close tap reports a
 * close event, and every path ends in finish, which drops any pending auto-close.
 */
package com.beldafen.recallsdk.mini;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import recall.config.DebugFlags;
import recall.config.PrefsStore;
import recall.mini.MiniShowManager;

import common.util.RecallManager;

import com.beldafen.recallsdk.R;

public class MiniActivity extends Activity implements View.OnClickListener {
    /**
     * Bound to the main looper so hideRunnable runs on the UI thread, and so finish can cancel it
     * through this same handler.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mini_view);

        Window window = this.getWindow();
        // Only CENTER_VERTICAL, CENTER and BOTTOM are applied as given; any other value, including
        // combinations such as TOP|CENTER_HORIZONTAL, falls to the default branch: top of the
        // screen and a 7000 ms timeout, against 12000 ms for centred and 15000 ms for bottom.
        int gravity = RecallManager.config.miniGravity;

        // Auto-close delay depends on where the window is placed
        switch (gravity) {
            case Gravity.CENTER_VERTICAL:
            case Gravity.CENTER:
                window.getAttributes().gravity = gravity;
                handler.postDelayed(hideRunnable, 12000);
                break;

            case Gravity.BOTTOM:
                window.getAttributes().gravity = gravity;
                handler.postDelayed(hideRunnable, 15000);

                break;

            default:
                window.getAttributes().gravity = Gravity.TOP;
                handler.postDelayed(hideRunnable, 7000);
                break;
        }
        // Full screen width, with height wrapping the content, so the chosen gravity moves a strip
        // rather than a full-screen window.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout layout1 = findViewById(com.beldafen.recallsdk.R.id.style_one);
        ImageView bgView1 = findViewById(com.beldafen.recallsdk.R.id.style_one_bg);
        FrameLayout closeView1 = findViewById(com.beldafen.recallsdk.R.id.style_one_close);
        Button btnView1 = findViewById(com.beldafen.recallsdk.R.id.style_one_btn);

        RelativeLayout layout2 = findViewById(com.beldafen.recallsdk.R.id.style_two);
        ImageView bgView2 = findViewById(com.beldafen.recallsdk.R.id.style_two_bg);
        FrameLayout closeView2 = findViewById(com.beldafen.recallsdk.R.id.style_two_close);
        Button btnView2 = findViewById(com.beldafen.recallsdk.R.id.style_two_btn);
        bgView1.setOnClickListener(this);
        closeView1.setOnClickListener(this);
        btnView1.setOnClickListener(this);
        bgView2.setOnClickListener(this);
        closeView2.setOnClickListener(this);
        btnView2.setOnClickListener(this);

        // Both conditions are required: msgTitle 2 without a bitmap falls back to layout one, so
        // bgView2 is never given a null image.
        if (MiniShowManager.getInstance().msgTitle == 2 && MiniShowManager.getInstance().image != null) {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);
            bgView2.setImageBitmap(MiniShowManager.getInstance().image);
            Resources resources = RecallManager.context.getResources();
            // Looked up by name in the host app's package, so the host can supply its own art. A
            // drawable is tried first, then a mipmap; 0 means neither exists, and the button keeps
            // the background from the layout.
            int drawableResId = resources.getIdentifier("mini_btn2", "drawable", RecallManager.context.getPackageName());
            if (drawableResId == 0) {
                drawableResId = resources.getIdentifier("mini_btn2", "mipmap", RecallManager.context.getPackageName());
            }
            if (drawableResId != 0) {
                btnView2.setBackgroundResource(drawableResId);
            } else {
                if (DebugFlags.debugEnabled) {

                }
            }

        } else {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
            Resources resources = RecallManager.context.getResources();
            int drawableResId = resources.getIdentifier("mini_btn1", "drawable", RecallManager.context.getPackageName());
            if (drawableResId == 0) {
                drawableResId = resources.getIdentifier("mini_btn1", "mipmap", RecallManager.context.getPackageName());
            }
            if (drawableResId != 0) {
                btnView1.setBackgroundResource(drawableResId);
            } else {
                if (DebugFlags.debugEnabled) {

                }
            }
            // The same drawable-then-mipmap lookup, applied to the first style's background image.
            int drawableResId2 = resources.getIdentifier("mini_bg1", "drawable", RecallManager.context.getPackageName());
            if (drawableResId2 == 0) {
                drawableResId2 = resources.getIdentifier("mini_bg1", "mipmap", RecallManager.context.getPackageName());
            }
            if (drawableResId2 != 0) {
                bgView1.setBackgroundResource(drawableResId2);
            } else {
                if (DebugFlags.debugEnabled) {

                }
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit slides up to the top; 0 means no animation for the
        // window coming into view.
        overridePendingTransition(0, R.anim.activity_translate_out_up_to_top);
        // Without this, a queued auto-close could still call finish after a tap has already closed
        // the window.
        if (hideRunnable != null)
            handler.removeCallbacks(hideRunnable);

    }

    /**
     * A field initializer, so it exists before onCreate posts it and before finish removes it.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.beldafen.recallsdk.R.id.style_two_btn || id == com.beldafen.recallsdk.R.id.style_one_btn || id == com.beldafen.recallsdk.R.id.style_one_bg || id == com.beldafen.recallsdk.R.id.style_two_bg) {
            Intent intent = new Intent();
            // The target activity is named by class in the SDK config. NEW_TASK lets it start as
            // its own task.
            intent.setClassName(this, RecallManager.config.miniClassName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // The reported index is the stored mini data index minus one (a stored 3 reports "2").
            // msgTitle is sent as well, so the event records which style was tapped.
            RecallManager.reportEvent("recall_mini_click", "", String.valueOf(PrefsStore.getInstance().getMiniDataIndex() - 1), String.valueOf(MiniShowManager.getInstance().msgTitle), "");
        } else if (id == com.beldafen.recallsdk.R.id.style_one_close || id == com.beldafen.recallsdk.R.id.style_two_close) {
            RecallManager.reportEvent("recall_mini_close", "", String.valueOf(PrefsStore.getInstance().getMiniDataIndex() - 1), String.valueOf(MiniShowManager.getInstance().msgTitle), "");

        }
        // Runs for every tap, including views matched by neither branch, so any click closes the
        // popup.
        finish();
    }

}
