/*
 * Lets the user add S coins to the reward of an existing task. The task id and current reward
 * arrive as the int extras taskID and taskMoney, and each is 0 when missing; the reward is only
 * displayed. Tapping append_submit checks the typed amount. If it is nonzero, append() posts it
 * with the task id and the stored token to MyHttp.APPEND_MONEY while a progress dialog shows. The
 * screen closes only when the reply's statusCode is 100.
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
 * 追加任务悬赏S币
 */
public class AppendActivity extends BaseActivity {

    private EditText countEditText;
    int taskMoney, taskID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are read before the theme and layout are set, so init() can show taskMoney right
        // away.
        taskMoney = getIntent().getIntExtra("taskMoney", 0);
        taskID = getIntent().getIntExtra("taskID", 0);
        if (SPUtils.getBoolean(this, "setting", "readType")) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppThemeLight);
        }
        view = LayoutInflater.from(this).inflate(R.layout.activity_append, null);
        setContentView(view);
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.txt_title)).setText("追加S币");
        ((TextView) findViewById(R.id.append_money_txt)).setText(taskMoney + "");
        countEditText = (EditText) findViewById(R.id.append_count_edit);
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.append_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                finish();
                break;
            case R.id.append_submit:
                // The empty check runs first and short-circuits, so parseInt never sees an empty
                // string. "0" and "000" parse to 0 and are refused too, while "05" passes and is
                // sent as typed.
                if (countEditText.getText().toString().trim().equals("")
                        || Integer.parseInt(countEditText.getText().toString().trim()) == 0) {
                    Toast.makeText(mContext, "请输入追加S币!", Toast.LENGTH_SHORT).show();
                } else {
                    append();
                }
                break;
            default:
                break;
        }
    }

    private void append() {
        progressDialog.show();
        RequestParams params = new RequestParams();
        // The token parameter carries the stored USER_DATA/my_user_id value.
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        params.put("taskId", taskID);
        // The amount is read from the field again and sent as the trimmed text, not as a parsed
        // number.
        params.put("amount", countEditText.getText().toString().trim());
        MyHttp.newInstance(mContext).post(MyHttp.APPEND_MONEY, params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The dialog is dismissed on both success and failure. With any statusCode other
                // than 100 the screen stays open, so the user can try again.
                progressDialog.dismiss();
                try {
                    if (response.getInt("statusCode") == 100) {
                        Toast.makeText(mContext, "追加成功!", Toast.LENGTH_SHORT).show();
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
