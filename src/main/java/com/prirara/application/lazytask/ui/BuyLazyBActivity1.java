/*
 * Shows the user's S coin balance and starts a recharge or a withdrawal for the amount typed into
 * buy_count_edit. On each resume the cached USER_DATA/my_money value appears at once. Then
 * getBalance() fetches userCaptal from MyHttp.MY_INFO, stores it back under my_money and shows it
 * again. Recharge posts straight to MyHttp.BUY_B. Withdrawal only checks the amount against the
 * cached balance and passes the amount string to PayPsdActivity.
 */
package com.prirara.application.lazytask.ui;

import android.content.Intent;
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
 * S币：显示余额，充值或提现（提现交给PayPsdActivity输入交易密码）
 */
public class BuyLazyBActivity1 extends BaseActivity {

    private TextView balanceTextView;
    private EditText countEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SPUtils.getBoolean(this, "setting", "readType")) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppThemeLight);
        }
        view = LayoutInflater.from(this).inflate(R.layout.activity_buy_lazyb, null);
        setContentView(view);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Showing the cached value first keeps the label filled until getBalance() replies.
        balanceTextView.setText(SPUtils.getInt(mContext, "USER_DATA", "my_money") + "");
        getBalance();
    }

    /**
     * 余额（充值到账或提现后刷新）
     */
    private void getBalance() {
        RequestParams params = new RequestParams();
        // The same stored my_user_id value is sent both as token and as userId, so the request
        // asks for the current user's own info.
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        params.put("userId", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        MyHttp.newInstance(mContext).post(MyHttp.MY_INFO, params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int money = response.getJSONObject("object").getInt("userCaptal");
                    // Writing my_money matters for more than the label: the withdraw check in
                    // onClick compares against this cached value. If the refresh fails, the old
                    // limit stays in place.
                    getSharedPreferences("USER_DATA", MODE_PRIVATE).edit().putInt("my_money", money).commit();
                    balanceTextView.setText(money + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void init() {
        ((TextView) findViewById(R.id.txt_title)).setText("我的S币");
        balanceTextView = (TextView) findViewById(R.id.buy_balance_txt);
        countEditText = (EditText) findViewById(R.id.buy_count_edit);
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.buy_recharge_btn).setOnClickListener(this);
        findViewById(R.id.buy_withdraw_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The text is read once for every button, including btn_finish, which does not use it.
        String count = countEditText.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_finish:
                finish();
                break;
            case R.id.buy_recharge_btn:
                // Empty input is tested before parseInt, so the parse only sees text that is not
                // blank. Zero is refused as well.
                if (count.equals("") || Integer.parseInt(count) == 0) {
                    Toast.makeText(mContext, "请输入S币数量!", Toast.LENGTH_SHORT).show();
                } else {
                    recharge(count);
                }
                break;
            case R.id.buy_withdraw_btn:
                if (count.equals("") || Integer.parseInt(count) == 0) {
                    Toast.makeText(mContext, "请输入S币数量!", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(count) > SPUtils.getInt(mContext, "USER_DATA", "my_money")) {
                    Toast.makeText(mContext, "余额不足!", Toast.LENGTH_SHORT).show();
                } else {
                    // The amount travels as the original trimmed string, in the extra named count.
                    startActivity(new Intent(mContext, PayPsdActivity.class).putExtra("count", count));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 充值
     */
    private void recharge(String count) {
        // getBalance() shows no dialog. Only recharge blocks the screen, and both callbacks below
        // dismiss the dialog.
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        params.put("amount", count);
        MyHttp.newInstance(mContext).post(MyHttp.BUY_B, params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                try {
                    // 失败时的msg由MyJsonHandler提示
                    if (response.getInt("statusCode") == 100) {
                        // On success the server's own msg text is shown and the screen stays open.
                        // The balance label is not updated here.
                        Toast.makeText(mContext, response.getString("msg"), Toast.LENGTH_SHORT).show();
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
