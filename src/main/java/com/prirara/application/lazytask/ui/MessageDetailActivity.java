/*
 * Shows one message by id and records that id locally. onCreate reads "msgId" from the intent,
 * using 0 if it is absent, and starts an asynchronous request for the message's time and text. It
 * then writes the id into MessageDatabaseHelper at once, inserting it first when it is not yet
 * present. The helper is closed in onDestroy.
 */
package com.prirara.application.lazytask.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.database.MessageDatabaseHelper;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {
    /**
     * Id of the shown message, used both in the request and as the database key.
     */
    private int msgId;
    MessageDatabaseHelper databaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //-----设置主题-----//
        if(SPUtils.getBoolean(this, "setting", "readType")){
            setTheme(R.style.AppThemeDark);
        }else{
            setTheme(R.style.AppThemeLight);
        }
		view=LayoutInflater.from(this).inflate(R.layout.activity_message_detail,null);
        msgId = getIntent().getIntExtra("msgId",0);
		setContentView(view);
		init();
        getData();
        databaseHelper = new MessageDatabaseHelper(MessageDetailActivity.this);
        // This runs right after getData starts the request, without waiting for its result; a new
        // id is inserted first, so both paths finish with the same update call.
        if(databaseHelper.idExist(msgId)){
            databaseHelper.update(msgId);
        }else{
            databaseHelper.insert(msgId);
            databaseHelper.update(msgId);
        }

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper created in onCreate.
        databaseHelper.Close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init(){
        findViewById(R.id.btn_finish).setOnClickListener(this);
        ((TextView)findViewById(R.id.txt_title)).setText("详情");

    }
    private void getData(){
        progressDialog.show();
        RequestParams params = new RequestParams();
        // The request carries only the message id.
        params.put("messageId",msgId);
        MyHttp.newInstance(mContext).post(MyHttp.USER_MESSAGE,
                params, new MyJsonHandler(MessageDetailActivity.this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                try {
                    // Only status code 100 fills the views; otherwise the time and content stay as
                    // the layout left them.
                    if (response.getInt("statusCode") == 100) {
                        // "time" is read as epoch milliseconds and formatted as yyyy-MM-dd in the
                        // device's default time zone; for example 86400000 gives 1970-01-02 in
                        // UTC.
                        long date = response.getJSONObject("object").getLong("time");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        String dateString = format.format(new Date(date));
                        ((TextView) findViewById(R.id.message_time)).setText(dateString);
                        ((TextView) findViewById(R.id.message_content)).setText(response.getJSONObject("object").getString("messageCount"));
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
    @Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, in init.
		switch (v.getId()){
			case R.id.btn_finish:
				finish();
				break;
			default:
				break;
		}
	}

}
