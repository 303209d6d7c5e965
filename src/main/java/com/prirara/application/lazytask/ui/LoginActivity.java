/*
 * Logs a user in by phone number and password, taken either from the form or from the
 * "loginName"/"loginPsd" intent extras, which submit at once. loginPost sends both values to the
 * login endpoint. On status code 100 it stores the returned user id and location id in the
 * "USER_DATA" preferences and marks the user logged in. It then starts the IM login and, unless
 * "logintype" was 1, opens the information page before closing. The fields are bound through
 * ButterKnife, and one click handler routes the back, forgot-password, register and submit views.
 */
package com.prirara.application.lazytask.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.base.MyAPPManager;
import com.prirara.application.lazytask.util.IM.IMInitHelper;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆Activity
 */
public class LoginActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.inject in onCreate and null until that call.
     */
    @InjectView(R.id.login_name)
    EditText etLoginName;

    @InjectView(R.id.login_password)
    EditText etLoginPwd;

    /**
     * Hold the credentials that loginPost sends; they start empty and are overwritten from the
     * form on submit or from intent extras on creation.
     */
    String loginName = "";
    String loginPwd = "";

    int type = 0;   //为1时登录成功后不跳转到完善信息页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //-----设置主题-----//
        if (SPUtils.getBoolean(this, "setting", "readType")) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppThemeLight);
        }
        // A missing extra leaves type at 0, which still leads to the information page after a
        // successful login.
        type = getIntent().getIntExtra("logintype", 0); //获取login的type
        view =  LayoutInflater.from(this).inflate(R.layout.activity_login, null);
        setContentView(view);
        // Must run after setContentView, since the fields are looked up in the inflated layout.
        ButterKnife.inject(this);
        initViews();
        initListeners();

        //若intent中带有用户名和密码，则直接提交登陆
        if(getIntent().hasExtra("loginName") && getIntent().hasExtra("loginPsd")){
            // These values go to loginPost untrimmed and without the empty check that the submit
            // button applies.
            loginName = getIntent().getStringExtra("loginName");
            loginPwd = getIntent().getStringExtra("loginPsd");
            //提交登录
            loginPost();
        }


    }



    private void initViews() {

    }

    private void initListeners() {
        // The activity itself listens to all four views, and onClick tells them apart by id.
        findViewById(R.id.txt_login_forgot).setOnClickListener(this);
        findViewById(R.id.txt_login_register).setOnClickListener(this);
        findViewById(R.id.btn_login_submit).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.btn_finish:
                LoginActivity.this.finish();
                break;
            //忘记密码
            case R.id.txt_login_forgot:
                // The login screen stays open underneath, so returning from password recovery
                // lands back here.
                startActivity(new Intent(mContext, ForgotPasswordActivity.class));
                break;
            //注册
            case R.id.txt_login_register:
                // Unlike forgot-password, registering closes this screen after starting the first
                // registration step.
                startActivity(new Intent(mContext, RegisterFirstActivity.class));
                LoginActivity.this.finish();
                break;
            //提交
            case R.id.btn_login_submit:
                // Both values are trimmed before the check, so input of only spaces counts as
                // empty and is rejected with a toast.
                loginName = etLoginName.getText().toString().trim();
                loginPwd = etLoginPwd.getText().toString().trim();
                if (loginName.equals("") || loginPwd.equals("")){
                    Toast.makeText(this, "用户名或密码不能为空!", Toast.LENGTH_SHORT).show();
                } else{
                    /**
                     * 提交登录
                     */
                    loginPost();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新PushToken信息
     */
    private void updatePushToken() {
        // Sends the stored push token and user id, both read from the "USER_DATA" preferences, to
        // the push-token update endpoint; both callbacks only pass through to MyJsonHandler.
        RequestParams params = new RequestParams();
        params.put("userToken", SPUtils.getString(this, "USER_DATA", "my_push_token"));
        params.put("userId",SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        MyHttp.newInstance(mContext).post(MyHttp.UPDATE_PUSHTOKEN,
                params, new MyJsonHandler(mContext) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    private void loginPost() {
        // The dialog is dismissed in both the success and failure callbacks, so it comes down
        // however the request ends.
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("userTel", loginName);
        params.put("userPassword", loginPwd);
        MyHttp.newInstance(this).post(MyHttp.LOGIN_POST, params,
                new MyJsonHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        progressDialog.dismiss();
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // Only status code 100 is acted on; any other code leaves the user on
                            // this screen with nothing saved.
                            if (response.getInt("statusCode") == 100) {
                                // The "object" string holds the user id and location id separated
                                // by a comma, e.g. "42,7" stores my_user_id "42" and
                                // my_location_id "7".
                                String[] str = response.getString("object").split(",");
                                //把用户名id和所处位置保存在SharedPreferences中
                                SharedPreferences sp = getSharedPreferences("USER_DATA", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("my_user_id", str[0]);
                                editor.putString("my_location_id", str[1]);
                                // commit writes synchronously, so the id, location and logged-in
                                // flag are stored before the IM login and the next activity start.
                                editor.putBoolean("my_islogin", true);
                                editor.commit();

                                //登陆成功
                                Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
                                //登录IM
                                IMInitHelper.init(MyAPPManager.getContext());
                                //跳转到完善信息页面(type为1时不跳转)
                                if(type != 1){
                                    startActivity(new Intent(mContext, InformationActivity.class));
                                }
                                // The login screen closes whether or not the information page was
                                // opened, so back navigation does not return to it.
                                LoginActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            // A malformed response is only printed; the dialog was already
                            // dismissed at the top of onSuccess.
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
