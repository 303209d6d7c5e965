/*
 * Second registration step, where the user sets and confirms a login password. The verification
 * code comes from the vcode intent extra and the phone number from the stored
 * USER_DATA/my_phone_num. MyTextWather colours each field's container red while its length is
 * outside 6 to 13. onClick applies the same rule on submit, together with empty and match checks.
 * registPost() then sends the phone number, password and code to MyHttp.REGIST_POST. On statusCode
 * 100 it opens LoginActivity and closes this screen.
 */
package com.prirara.application.lazytask.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步：设置登录密码
 */
public class RegisterSecondActivity extends BaseActivity {

    private LinearLayout psdLinearLayout;
    private EditText psdEditText;
    private LinearLayout repsdLinearLayout;
    private EditText repsdEditText;

    // 验证码、手机号、密码
    private String vcode = "", phoneNum = "", password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vcode = getIntent().getStringExtra("vcode");
        phoneNum = SPUtils.getString(this, "USER_DATA", "my_phone_num");
        if (SPUtils.getBoolean(this, "setting", "readType")) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppThemeLight);
        }
        view = LayoutInflater.from(this).inflate(R.layout.activity_register_second, null);
        setContentView(view);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        ((TextView) findViewById(R.id.txt_title)).setText("设置密码");
        psdLinearLayout = (LinearLayout) findViewById(R.id.register_psd_linear);
        psdEditText = (EditText) findViewById(R.id.register_psd_edt);
        repsdLinearLayout = (LinearLayout) findViewById(R.id.register_repsd_linear);
        repsdEditText = (EditText) findViewById(R.id.register_repsd_edt);

        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.register_submit).setOnClickListener(this);

        // Each watcher gets the container around its own field, so the two fields are marked
        // separately.
        psdEditText.addTextChangedListener(new MyTextWather(psdLinearLayout));
        repsdEditText.addTextChangedListener(new MyTextWather(repsdLinearLayout));
    }

    /**
     * Gives a live length hint for one password field. It only changes the background and never
     * blocks submitting.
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
            // This counts raw characters, spaces included, while submit checks the trimmed text.
            // For example, 5 characters show red, 6 to 13 restore bg_edit, and 14 turn red again.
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
            case R.id.register_submit:
                // The password is kept in the field so that registPost() and its callback use the
                // value that passed these checks.
                password = psdEditText.getText().toString().trim();
                // The checks run in the order empty, length, then match, so a password that is too
                // short is reported even if the confirmation differs.
                if (password.equals("") || repsdEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "请输入密码!", Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6 || password.length() > 13) {
                    Toast.makeText(mContext, "密码长度必须在6-13位!", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(repsdEditText.getText().toString().trim())) {
                    Toast.makeText(mContext, "两次密码不一致!", Toast.LENGTH_SHORT).show();
                    // On a mismatch both fields are cleared, so the user types the pair again from
                    // scratch.
                    psdEditText.setText("");
                    repsdEditText.setText("");
                } else {
                    registPost();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交注册
     */
    private void registPost() {
        progressDialog.show();
        RequestParams params = new RequestParams();
        // The phone number is the stored one, not something typed on this screen. The code is sent
        // under the key coadeNumber.
        params.put("userTel", phoneNum);
        params.put("userPassword", password);
        params.put("coadeNumber", vcode);
        MyHttp.newInstance(this).post(MyHttp.REGIST_POST, params, new MyJsonHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The dialog is dismissed in both callbacks. Any statusCode other than 100 leaves
                // the user on this screen with the entered passwords.
                progressDialog.dismiss();
                try {
                    if (response.getInt("statusCode") == 100) {
                        Toast.makeText(RegisterSecondActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();
                        // 带上用户名和密码，由登录页直接提交登录
                        startActivity(new Intent(mContext, LoginActivity.class)
                                .putExtra("loginName", phoneNum).putExtra("loginPsd", password));
                        // Finishing takes this step off the back stack once LoginActivity has
                        // started.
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
