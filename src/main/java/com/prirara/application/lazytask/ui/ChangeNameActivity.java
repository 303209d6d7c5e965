/*
 * Edits the user's nickname. init() fills the field with the stored USER_DATA/my_nickname.
 * submit() posts the trimmed name with the stored token to MyHttp.CHANGE_NICKNAME while a progress
 * dialog shows. Only a reply with statusCode 100 saves the name locally and closes the screen. Any
 * other reply, or a failure, just dismisses the dialog and leaves the editor open.
 */
package com.prirara.application.lazytask.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
 * 修改昵称。新昵称写入USER_DATA/my_nickname，账号管理页返回时重新读取；不返回RESULT_OK
 */
public class ChangeNameActivity extends BaseActivity {

    private EditText nameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SPUtils.getBoolean(this, "setting", "readType")) {
            mContext.setTheme(R.style.AppThemeDark);
        } else {
            mContext.setTheme(R.style.AppThemeLight);
        }
        view = LayoutInflater.from(this).inflate(R.layout.activity_change_name, null);
        setContentView(view);
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.txt_title)).setText("修改昵称");
        nameEditText = (EditText) findViewById(R.id.change_name_edit);
        // Because the field is prefilled, submitting it unchanged still sends a request with the
        // current name.
        nameEditText.setText(SPUtils.getString(mContext, "USER_DATA", "my_nickname"));
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.change_name_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                finish();
                break;
            case R.id.change_name_submit:
                // The check uses the trimmed text, so a name made only of spaces is refused as
                // empty.
                if (nameEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "请输入昵称!", Toast.LENGTH_SHORT).show();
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
        // The name is captured as a final local, so the callback stores exactly the name that was
        // sent, even if the field is edited while the request runs.
        final String name = nameEditText.getText().toString().trim();
        RequestParams params = new RequestParams();
        // The nickname is sent under the key userName. The token parameter holds the stored
        // my_user_id.
        params.put("userName", name);
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        MyHttp.newInstance(mContext).post(MyHttp.CHANGE_NICKNAME, params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                try {
                    if (response.getInt("statusCode") == 100) {
                        // The local copy changes only after the server reports statusCode 100.
                        // commit writes it synchronously, before finish() is called.
                        getSharedPreferences("USER_DATA", MODE_PRIVATE).edit()
                                .putString("my_nickname", name).commit();
                        Toast.makeText(mContext, "修改成功!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Dismissing the dialog here too keeps it from staying up after a network error.
                progressDialog.dismiss();
            }
        });
    }
}
