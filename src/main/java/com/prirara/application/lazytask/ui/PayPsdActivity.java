/*
 * Runs a withdrawal that must be confirmed with a six-character trade password, for the amount
 * passed in as the "count" intent extra. Each time the screen resumes, checkHasBind asks the
 * server whether a payout account is bound and, if so, shows it and lets the user open the screen
 * for changing it. Submitting chains two requests: beginWithdrawal fetches a value from the
 * sell-start endpoint, and submitWithdrawal sends that value back together with the amount, a
 * SHA-1 digest and the password. The shared progressDialog is shown before each request chain and
 * dismissed in the callbacks.
 */
package com.prirara.application.lazytask.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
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

public class PayPsdActivity extends BaseActivity {

    private EditText editText;
    private TextView textView;
    /**
     * Holds the amount sent as "amount" in submitWithdrawal; onCreate replaces the "0" default
     * with the intent extra, which is null when the extra is missing.
     */
    String count = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypassword);
        count = getIntent().getStringExtra("count");
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the bound account text is refreshed after
        // returning from SettingPsdActivity.
        checkHasBind();
    }

    private void init() {
        findViewById(R.id.pay_psd_close).setOnClickListener(this);
        editText = (EditText) findViewById(R.id.pay_psd_edit);
        textView = (TextView) findViewById(R.id.pay_psd_ali_txt);
        findViewById(R.id.pay_psd_submit).setOnClickListener(this);
        findViewById(R.id.pay_psd_lose_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_psd_close:
                finish();
                break;
            // This case can only fire after checkHasBind has found a bound account, because no
            // listener is attached to that view before then.
            case R.id.pay_psd_change_ali_img:
                startActivity(new Intent(mContext, SettingPsdActivity.class));
                break;
            case R.id.pay_psd_submit:
                // The length check runs on the trimmed text, so "12345 " counts as five characters
                // and is rejected before any request is sent.
                if (editText.getText().toString().trim().length() != 6) {
                    Toast.makeText(mContext, "请输入正确的交易密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                beginWithdrawal();
                // The dialog is shown after the asynchronous request has been started, and it
                // stays up until one of the callbacks in the request chain dismisses it.
                progressDialog.show();
                break;
            case R.id.pay_psd_lose_btn:
                startActivity(new Intent(mContext, ForgotPasswordActivity.class).putExtra("pay psd", 1));
                break;
        }

    }

    private void checkHasBind() {
        progressDialog.show();
        RequestParams params = new RequestParams();
        // The stored user id is sent as the token here and in both withdrawal requests.
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        MyHttp.newInstance(mContext).post(MyHttp.CHECK_HASBIND, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                try {
                    // Account text is shown only when "object" is 1 and "object3" exists; for an
                    // "object3" of "a,b" the label shows "a".
                    if (response.getInt("object") == 1 && response.has("object3")) {
                        textView.setText(response.getString("object3").split(",")[0]);
                        findViewById(R.id.pay_psd_change_ali_img).setOnClickListener(PayPsdActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressDialog.dismiss();
            }
        });
    }

    private void beginWithdrawal() {
        RequestParams params = new RequestParams();
        params.put("id", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        MyHttp.newInstance(mContext).post(MyHttp.SELL_START(SPUtils.getString(mContext, "USER_DATA", "my_user_id")), params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Any status other than 100 ends the chain here; the second request is sent
                    // only on 100.
                    if (response.getInt("statusCode") != 100) {
                        progressDialog.dismiss();
                        return;
                    }
                    // The "object" string from the start response is passed on and sent as the
                    // "cache" parameter of the submit request.
                    submitWithdrawal(response.getString("object"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressDialog.dismiss();
            }
        });

    }

    private void submitWithdrawal(String cache) {

        RequestParams params = new RequestParams();
        params.put("id", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        params.put("amount", count);
        params.put("cache", cache);
        // The digest input is a fixed service path, then the user id, then "Vip", then the user id
        // again; for id "7" the path is followed by "7Vip7".
        String data = "http://192.168.0.137:8080/LazyService/app/transaction/refundManagement"
                + SPUtils.getString(mContext, "USER_DATA", "my_user_id")
                + "Vip"+SPUtils.getString(mContext, "USER_DATA", "my_user_id");
        String singer = LazyServiceSHA1.SHA1Digest(data);
        params.put("singer",singer);
        params.put("paypassword",editText.getText().toString().trim());
        MyHttp.newInstance(mContext).post(MyHttp.SELL_SUBMIT(SPUtils.getString(mContext, "USER_DATA", "my_user_id")), params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                try {
                    // Only status 100 closes the screen; any other status dismisses the dialog and
                    // leaves the password entered so the user can try again.
                    if (response.getInt("statusCode") == 100) {
                        Toast.makeText(mContext, "操作成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressDialog.dismiss();
            }
        });



    }


}
