/*
 * Lets the user enter an alipay account and real name and send them to the server. On creation the
 * screen applies the theme, wires its views and then asks the server whether an account is already
 * bound. If so, the two fields are prefilled from the reply. Submitting requires both fields to be
 * non-empty, then posts them with a SHA1 signature and closes on statusCode 100. Both requests
 * open the inherited progressDialog and close it in their success and failure callbacks.
 */
package com.prirara.application.lazytask.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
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

public class SettingPsdActivity extends BaseActivity {

    /**
     * Assigned in init, filled by the checkHasBind reply and read by bindSubmit.
     */
    private EditText alipayEditText, realNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化主题信息
        if (SPUtils.getBoolean(this, "setting", "readType")) {// 夜间模式
            this.setTheme(R.style.AppThemeDark);
        } else {// 日间模式
            this.setTheme(R.style.AppThemeLight);
        }
        view = LayoutInflater.from(this).inflate(R.layout.activity_setting_psd, null);
        setContentView(view);
        init();
        // This must follow init, because the reply handler writes into the two EditTexts that init
        // looks up.
        checkHasBind();
    }

    private void init() {
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_title)).setText("支付");
        alipayEditText = (EditText) findViewById(R.id.setting_zhifubao_edit);
        realNameEditText = (EditText) findViewById(R.id.setting_name_edit);
        findViewById(R.id.bind_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                finish();
                break;
            case R.id.bind_submit_btn:
                // Either trimmed field being empty blocks the request, so an entry of only spaces
                // counts as missing.
                if (alipayEditText.getText().toString().trim().equals("") || realNameEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "请输入完整信息!", Toast.LENGTH_SHORT).show();
                } else {
                    bindSubmit();
                }
                break;
        }
    }

    private void bindSubmit() {
        progressDialog.show();
        RequestParams params = new RequestParams();
        // The same stored user id is sent as both id and token. It is also passed to
        // MyHttp.BIND_ZHIFUBAO and used twice in the signed string.
        params.put("id", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        params.put("alipayaccout", alipayEditText.getText().toString().trim());
        params.put("realName", realNameEditText.getText().toString().trim());
        // The signed string is the fixed address and path, then the id, the literal "Vip" and the
        // id again. SetPaypsdActivity's string stops after the first id.
        String data = "http://192.168.0.137:8080"
                + "/LazyService/app/transaction/refundManagement"
                + SPUtils.getString(mContext, "USER_DATA", "my_user_id")
                + "Vip"
                + SPUtils.getString(mContext, "USER_DATA", "my_user_id");
        String sign = LazyServiceSHA1.SHA1Digest(data);
        params.put("singer", sign);
        MyHttp.newInstance(mContext).post(MyHttp.BIND_ZHIFUBAO(SPUtils.getString(mContext, "USER_DATA", "my_user_id")), params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The dialog closes before parsing, whatever statusCode the reply carries.
                progressDialog.dismiss();
                try {
                    // Only 100 counts as success; other codes keep the form open so the user can
                    // retry.
                    if (response.getInt("statusCode") == 100) {
                        Toast.makeText(mContext, "修改成功！", Toast.LENGTH_SHORT).show();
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

    /**
     * This request uses the library's plain JsonHttpResponseHandler, not MyJsonHandler. Only the
     * handling written here and the library's own base behaviour apply.
     */
    private void checkHasBind() {
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        MyHttp.newInstance(mContext).post(MyHttp.CHECK_HASBIND, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                try {
                    // The fields are prefilled only when object is 1 and object3 is present.
                    // object3 is split on commas, so "acct,name" puts "acct" in the account field
                    // and "name" in the name field.
                    if (response.getInt("object") == 1) {
                        if (response.has("object3")) {
                            alipayEditText.setText(response.getString("object3").split(",")[0]);
                            realNameEditText.setText(response.getString("object3").split(",")[1]);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failed check only closes the dialog, leaving both fields empty for manual
                // entry.
                progressDialog.dismiss();
            }
        });
    }
}
