/*
 * Runs a two-step password change screen. The first panel takes the old password. Next only checks
 * that it is not blank, shows the progress dialog and, half a second later through the handler,
 * swaps to the second panel. Submit checks the two new entries, then posts the old and new
 * passwords with a stored token. The server's statusCode decides whether the activity closes or
 * goes back to the first panel with every field cleared. While the user types, the layout around
 * each field turns red whenever the field's length is out of range.
 */
package com.prirara.application.lazytask.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePsdActivity extends BaseActivity {

    @InjectView(R.id.change_psd_rel_1)
    RelativeLayout relativeLayout_1;
    @InjectView(R.id.change_psd_rel_2)
    RelativeLayout relativeLayout_2;

    @InjectView(R.id.change_psd_old_linear)
    LinearLayout oldLinearLayout;
    @InjectView(R.id.change_psd_linear_1)
    LinearLayout new1LinearLayout;
    @InjectView(R.id.change_psd_linear_2)
    LinearLayout new2LinearLayout;

    @InjectView(R.id.change_psd_old)
    EditText oldEditText;
    @InjectView(R.id.change_psd_new_1)
    EditText new1EditText;
    @InjectView(R.id.change_psd_new_2)
    EditText new2EditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored readType boolean under setting picks the dark theme when true and the light
        // theme otherwise; the theme is set before the layout is inflated.
        if (SPUtils.getBoolean(this, "setting", "readType")) {
            mContext.setTheme(R.style.AppThemeDark);
        } else {
            mContext.setTheme(R.style.AppThemeLight);
        }
        view = LayoutInflater.from(this).inflate(R.layout.activity_change_psd, null);
        setContentView(view);
        // Injection must follow setContentView because the views are looked up in the content that
        // was just set, and init needs the injected fields.
        ButterKnife.inject(this);

        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.txt_title)).setText("修改密码");
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.change_psd_next).setOnClickListener(this);
        findViewById(R.id.change_psd_submit).setOnClickListener(this);

        oldEditText.addTextChangedListener(new MyTextWather(oldLinearLayout));
        new1EditText.addTextChangedListener(new MyTextWather(new1LinearLayout));
        new2EditText.addTextChangedListener(new MyTextWather(new2LinearLayout));
    }

    /**
     * Checks the length on every change and sets the background of the view it was given, which is
     * the surrounding layout and not the EditText.
     */
    class MyTextWather implements TextWatcher {
        View mView;

        public MyTextWather(View view) {
            mView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Accepts 6 to 13 characters inclusive, counted without trimming. For example, 5
            // characters shows red, 6 or 13 show the normal background and 14 shows red; an
            // emptied field also turns red.
            if (s.length() < 6 || s.length() > 13) {
                mView.setBackgroundResource(R.drawable.bg_edit_red);
            } else {
                mView.setBackgroundResource(R.drawable.bg_edit);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                finish();
                break;
            case R.id.change_psd_next:
                // Only blankness is checked here; the old password is first sent to the server in
                // submit.
                if (oldEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "请输入原密码!", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.show();
                    // The delayed message 2439 is handled by the handler below, which hides the
                    // first panel and dismisses the dialog shown just above.
                    handler.sendEmptyMessageDelayed(2439, 500);
                }
                break;
            case R.id.change_psd_submit:
                // The checks run in order (blank, then length, then match), so only the first
                // failing rule is reported. The length test uses the trimmed first entry and
                // accepts 6 to 13 characters, so a 13-character password passes.
                if (new1EditText.getText().toString().trim().equals("") || new2EditText.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "请输入密码!", Toast.LENGTH_SHORT).show();
                } else if (!(new1EditText.getText().toString().trim().length() >= 6 && new1EditText.getText().toString().trim().length() <= 13)) {
                    Toast.makeText(mContext, "密码长度必须在6-12位!", Toast.LENGTH_SHORT).show();
                } else if (!new1EditText.getText().toString().trim().equals(new2EditText.getText().toString().trim())) {
                    Toast.makeText(mContext, "两次密码不一致!", Toast.LENGTH_SHORT).show();
                    // On a mismatch both new fields are cleared, so the user types them again
                    // together.
                    new1EditText.setText("");
                    new2EditText.setText("");
                } else {
                    submit();
                }
                break;
            default:
                break;
        }
    }

    private void submit() {
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("oldPassword", oldEditText.getText().toString().trim());
        params.put("newPassword", new1EditText.getText().toString().trim());
        // The token is the stored my_user_id value under USER_DATA.
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        MyHttp.newInstance(mContext).post(MyHttp.CHANGE_PSD, params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The dialog is dismissed before the response is read, so it closes even if
                // reading statusCode throws.
                ChangePsdActivity.this.progressDialog.dismiss();
                try {
                    // A statusCode of 100 closes the screen, and 101 returns to the first panel
                    // with every field cleared. Any other code only dismisses the dialog and
                    // leaves the panels as they are.
                    if (response.getInt("statusCode") == 100) {
                        Toast.makeText(ChangePsdActivity.this.mContext, "修改成功!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (response.getInt("statusCode") == 101) {
                        relativeLayout_1.setVisibility(View.VISIBLE);
                        relativeLayout_2.setVisibility(View.GONE);
                        oldEditText.setText("");
                        new1EditText.setText("");
                        new2EditText.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On failure only the dialog closes, and the fields and the visible panel stay as
                // they were.
                ChangePsdActivity.this.progressDialog.dismiss();
            }
        });
    }

    // Moves from the old-password step to the new-password step.
    Handler handler = new Handler() {
        // Messages other than 2439 fall through the switch and are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2439:
                    relativeLayout_1.setVisibility(View.GONE);
                    relativeLayout_2.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    break;
            }
        }
    };
}
