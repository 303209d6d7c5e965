/*
 * Sets a six-character trade password in two steps on one screen. The first panel takes the
 * password; tapping next checks it and, after a short delay, swaps to a second panel for re-entry.
 * Submitting compares the two entries. On a match it posts the second entry with a SHA1 signature;
 * on a mismatch it clears both and returns to the first panel. While typing, each field's
 * surrounding layout turns red unless the text is exactly six characters long. The inherited
 * progressDialog is shared by the delayed panel swap and the network request.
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
import com.prirara.application.lazytask.util.LazyServiceSHA1;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPaypsdActivity extends BaseActivity {

    /**
     * These six fields are null until SetPaypsdActivity$$ViewInjector fills them during
     * ButterKnife.inject.
     */
    @InjectView(R.id.set_paypsd_rel_1)
    RelativeLayout relativeLayout_1;

    @InjectView(R.id.set_paypsd_linear_1)
    LinearLayout linearLayout_1;

    @InjectView(R.id.set_paypsd_edit_2)
    EditText editText_2;

    @InjectView(R.id.set_paypsd_rel_2)
    RelativeLayout relativeLayout_2;

    @InjectView(R.id.set_paypsd_edit_1)
    EditText editText_1;

    @InjectView(R.id.set_paypsd_linear_2)
    LinearLayout linearLayout_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化主题信息
        if (SPUtils.getBoolean(this, "setting", "readType")) {// 夜间模式
            mContext.setTheme(R.style.AppThemeDark);
        } else {// 日间模式
            mContext.setTheme(R.style.AppThemeLight);
        }
        // Inflation comes after setTheme so that the chosen theme's attributes apply to the new
        // views.
        view = LayoutInflater.from(this).inflate(R.layout.activity_set_paypsd, null);
        setContentView(view);
        // Injection must run before init, because init dereferences editText_1, editText_2 and
        // both linear layouts.
        ButterKnife.inject(this);
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.txt_title)).setText("设置交易密码");
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.set_paypsd_next).setOnClickListener(this);
        findViewById(R.id.set_paypsd_submit).setOnClickListener(this);

        // Each watcher recolors the layout around its field, not the EditText itself.
        editText_1.addTextChangedListener(new MyTextWather(linearLayout_1));
        editText_2.addTextChangedListener(new MyTextWather(linearLayout_2));
    }

    /**
     * This Handler is created while the activity is constructed on the UI thread. It therefore
     * runs handleMessage there, where touching views is allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 2439 is the one posted 500 ms after a valid next tap. It hides the entry
                // panel, shows the confirm panel and closes the dialog opened in onClick.
                case 2439:
                    relativeLayout_1.setVisibility(View.GONE);
                    relativeLayout_2.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                finish();
                break;
            case R.id.set_paypsd_next:
                // Both checks use trimmed text. "   " counts as empty, "12345" fails with length
                // 5, and "123456" passes.
                if (editText_1.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "请设置交易密码!", Toast.LENGTH_SHORT).show();
                } else if (editText_1.getText().toString().trim().length() != 6) {
                    Toast.makeText(mContext, "请设置6位交易密码!", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.show();
                    // No request is made at this step; the panel swap is only deferred while the
                    // dialog shows.
                    handler.sendEmptyMessageDelayed(2439, 500);
                }
                break;
            case R.id.set_paypsd_submit:
                // Only equality is tested here. The six-character rule was already enforced on
                // editText_1 at the next step, and that panel is hidden afterwards.
                if (editText_1.getText().toString().trim().equals(editText_2.getText().toString().trim())) {
                    progressDialog.show();
                    submit();
                } else {
                    Toast.makeText(mContext, "两次密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
                    // On a mismatch the user starts over: both fields are emptied and the entry
                    // panel is shown again.
                    editText_1.setText("");
                    editText_2.setText("");
                    relativeLayout_1.setVisibility(View.VISIBLE);
                    relativeLayout_2.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void submit() {
        // The stored user id under USER_DATA/my_user_id is sent as token, passed to
        // MyHttp.BIND_PAYPSD, and appended to the signed string.
        RequestParams params = new RequestParams();
        params.put("payPassword", editText_2.getText().toString().trim());
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        String data = "http://192.168.0.137:8080"
                + "/LazyService/app/transaction/refundManagement"
                + SPUtils.getString(mContext, "USER_DATA", "my_user_id");
        // The signature is the SHA1 of a fixed address and path followed by the user id, sent
        // under the key "singer".
        String sign = LazyServiceSHA1.SHA1Digest(data);
        params.put("singer", sign);
        MyHttp.newInstance(mContext).post(MyHttp.BIND_PAYPSD(SPUtils.getString(mContext, "USER_DATA", "my_user_id")), params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The dialog is dismissed before parsing, so it closes on every success response,
                // even one without statusCode.
                progressDialog.dismiss();
                try {
                    // Only statusCode 100 shows the toast and finishes. Any other code leaves the
                    // confirm panel open with no message from this method.
                    if (response.getInt("statusCode") == 100) {
                        Toast.makeText(mContext, "设置交易密码成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On failure the dialog closes and the confirm panel stays, so the user can submit
                // again.
                progressDialog.dismiss();
            }
        });
    }

    class MyTextWather implements TextWatcher {
        View mView;

        public MyTextWather(View v) {
            mView = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The length is of untrimmed text. For example, "12345 " has six characters and shows
            // the normal background, but the next step trims it to five and rejects it.
            if (s.length() != 6) {
                mView.setBackgroundResource(R.drawable.bg_edit_red);
            } else {
                mView.setBackgroundResource(R.drawable.bg_edit);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
