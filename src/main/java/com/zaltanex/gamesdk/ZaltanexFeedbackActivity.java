/*
 * Screen where a player picks a feedback category from a popup list, enters details and contact
 * text, and sends them through GameSdkApi.feedback. onCreate finds the views first, then builds
 * the popup anchored to the menu row, then attaches listeners that use both; changing that order
 * would leave a null field when a later step runs. A submission is checked for length, a loading
 * dialog is shown, and either callback posts back to the main thread to dismiss the dialog, show a
 * toast and finish.
 */
package com.zaltanex.gamesdk;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltanex.gamesdk.common.pref.OpenIDPref;
import com.zaltanex.gamesdk.widget.PayLoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZaltanexFeedbackActivity extends Activity {

    public EditText mEtDetails;

    public TextView mTvOption;

    /**
     * Category labels shown in the popup; the chosen one is stored as its 1-based position.
     */
    public static final String[] options = {"In-app Purchases Problem",
            "Game Progress Problem",
            "Bugs or Crashes",
            "Common feedback"};

    /**
     * Defaults to options.length, which is 4 and equals the value for picking "Common feedback"
     * (index 3 + 1), so a submission with no choice is sent as common feedback.
     */
    public int option = options.length;

    public EditText mEtContact;

    public ListPopupWindow lPopOptionMenu;

    public ImageView mIvMenu;

    public View mBtnMenu;

    public LinearLayout mLlFeedbackRootView;

    public PayLoadingDialog loadingDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestWindowFeature must come before setContentView, as Android requires; the
        // fullscreen flag hides the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zaltanex_feedback);
        initView();
        initPopupWindow();

        initListener();
    }

    private void initPopupWindow() {

        final List<String> optionList = Arrays.asList(options);

        lPopOptionMenu = new ListPopupWindow(this);
        lPopOptionMenu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, optionList));

        lPopOptionMenu.setAnchorView(mLlFeedbackRootView);
        // However the popup closes, the overlay button is hidden and the arrow turns back from 180
        // to 0 degrees, undoing the open branch of the row click.
        lPopOptionMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mBtnMenu.setVisibility(View.GONE);
                ObjectAnimator.ofFloat(mIvMenu, "rotationX", 180, 0).start();
            }
        });
        lPopOptionMenu.setModal(true);

    }

    private void initListener() {
        mLlFeedbackRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lPopOptionMenu.isShowing()) {
                    lPopOptionMenu.dismiss();
                } else {
                    lPopOptionMenu.show();
                    mBtnMenu.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(mIvMenu, "rotationX", 0, 180).start();
                }
            }
        });

        lPopOptionMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTvOption.setText(options[position]);
                // Positions 0 to 3 become 1 to 4, in line with the default of 4.
                option = position + 1;
                if (null != lPopOptionMenu) {
                    lPopOptionMenu.dismiss();
                }
            }
        });

        // mBtnMenu is visible only while the popup is open, so clicking it simply closes the
        // popup.
        mBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != lPopOptionMenu) {
                    lPopOptionMenu.dismiss();
                }
            }

        });

    }

    private void initView() {
        mEtDetails = this.findViewById(R.id.container_setting_feedback);
        mEtContact = this.findViewById(R.id.contact_setting_feedback);
        mLlFeedbackRootView = this.findViewById(R.id.setting_feedback_menu);
        mTvOption = this.findViewById(R.id.setting_feedback_menu_select);
        mIvMenu = this.findViewById(R.id.menu_imageview);
        mBtnMenu = this.findViewById(R.id.feedback_menu_button);
    }


    public void onSubmit(View view) {
        final List<String> optionList = new ArrayList<>();
        // The category is sent as a one-element list holding its number as text, for example "2"
        // for Game Progress Problem.
        optionList.add(option + "");
        final String details = mEtDetails.getText().toString().trim();
        final String contact = mEtContact.getText().toString().trim();

        // At least one field must be filled. Details alone need 10 or more characters, and contact
        // alone needs 10 or more. Details are capped at 500 and contact at 100, and either limit
        // shows the details message. For example, 9 characters of details with no contact are
        // rejected, but the same details with any contact pass.
        if (TextUtils.isEmpty(details) && TextUtils.isEmpty(contact)) {
            Toast.makeText(this, "Hi,say something?", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(contact) && details.length() < 10) {
            Toast.makeText(this, "Details 10-500", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(details) && contact.length() < 10) {
            Toast.makeText(this, "Contact 10-100", Toast.LENGTH_SHORT).show();
            return;
        }

        if (details.length() > 500 || contact.length() > 100) {
            Toast.makeText(this, "Details 10-500", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoadingDialog(this);
        // The callbacks post their dialog, toast and finish work through this main-looper handler,
        // so that UI work runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A non-empty account_id extra is put in front of the details in brackets, for example
        // "[42]my text".
        String accountId = "";
        Intent intent = getIntent();
        if (intent != null) {
            String accountIdExtra = intent.getStringExtra("account_id");
            if (!TextUtils.isEmpty(accountIdExtra)) {
                accountId = "[" + accountIdExtra + "]";
            }
        }
        GameSdkApi.feedback(OpenIDPref.getOpenId(), optionList, accountId + details, contact, new FeedbackListener() {
            @Override
            public void onSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(ZaltanexFeedbackActivity.this, "Thanks for your feedback!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(ZaltanexFeedbackActivity.this, "Please check your network connection.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

    public void onBack(View view) {
        finish();
    }

    private void showLoadingDialog(Activity activity) {

        // A new dialog is made when none exists or when its owner activity is null or finishing;
        // otherwise the earlier dialog is reused.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() == null || loadingDialog.getOwnerActivity().isFinishing()) {
            loadingDialog = new PayLoadingDialog(activity, R.style.PayLoadingDialog);
        }
        loadingDialog.show();
        loadingDialog.showText(false);
        loadingDialog.hideBackground();
    }

    @Override
    public void finish() {
        super.finish();
        // After finishing, the soft keyboard is hidden using the decor view's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open category popup; only when the popup is closed does the
        // activity handle back itself.
        if (lPopOptionMenu.isShowing()) {
            lPopOptionMenu.dismiss();
        } else {
            super.onBackPressed();
        }

    }
}
