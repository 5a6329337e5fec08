package com.zaltanex.gamesdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.stats.util.PreferencesManager;

import com.zaltanex.gamesdk.PrintLog;

/**
 * 评价引导弹窗: "Rate" opens the app's store page and marks the app as rated, so the guide is not
 * offered again; "Later" only closes it.
 */
public class GuideDialog extends AlertDialog {

    public static final String IS_RATED = "isRated";

    /**
     * The page the game names for this guide; kept with the dialog.
     */
    public String mPageId;

    public GuideDialog(final Activity activity, String pageId) {
        super(activity);
        // Only stored here; the dialog itself never reads it.
        mPageId = pageId;
        setTitle("Enjoying the game?");
        setMessage("Please take a moment to rate us.");
        setButton(BUTTON_POSITIVE, "Rate", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The app is marked as rated before the store opens, so a device without a store
                // app still counts as rated.
                PreferencesManager.getInstance(activity).putBoolean(IS_RATED, true);
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    PrintLog.e(e.getMessage());
                }
            }
        });
        // A null listener still dismisses the dialog, as AlertDialog buttons do.
        setButton(BUTTON_NEGATIVE, "Later", (OnClickListener) null);
    }
}
