/*
 * Runs the first registration step: it checks the phone number, asks the server to send a
 * verification code, and checks the code the user enters against the one the server returned. Only
 * then does it save the phone number and open RegisterSecondActivity. A 60-second resend lockout
 * runs on a worker thread that posts ticks to a main-thread Handler. The lockout's start and stop
 * times are kept in the "REGIST_VCODE" preferences, so onResume can restart the remaining
 * countdown.
 */
package com.prirara.application.lazytask.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

public class RegisterFirstActivity extends BaseActivity {
	@InjectView(R.id.btn_register_next)
	Button mBtnNext;
	@InjectView(R.id.txt_register_getvcode)
	TextView getVcodeTextView;
	@InjectView(R.id.edit_register_vcode)
	EditText vcodeEditText;

	@InjectView(R.id.regist_read_ckb)
	CheckBox box;
	@InjectView(R.id.regist_f_phone_edt)
	EditText phoneEditText;

	/**
	 * getVcode holds the code returned by the server, and the entered code is compared to it
	 * locally; it stays null until a send succeeds.
	 */
	private String phoneNum, vcode,getVcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is chosen from the stored "readType" setting before the layout is inflated.
		if (SPUtils.getBoolean(this, "setting", "readType")) {
			setTheme(R.style.AppThemeDark);
		} else {
			setTheme(R.style.AppThemeLight);
		}
		view = LayoutInflater.from(this).inflate(R.layout.activity_registerfirst, null);
		setContentView(view);
		// Fills the @InjectView fields; initListeners uses mBtnNext, so this call must come first.
		ButterKnife.inject(this);
		initViews();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// STOP_TIME is updated only while a countdown start is recorded; START_TIME is 0 when no
		// countdown has started or after a countdown has finished.
		if(getSharedPreferences("REGIST_VCODE", MODE_PRIVATE)
				.getLong("START_TIME", 0)!=0) {
			getSharedPreferences("REGIST_VCODE", MODE_PRIVATE).edit()
					.putLong("STOP_TIME", System.currentTimeMillis()).commit();
		}
		long start = getSharedPreferences("REGIST_VCODE", MODE_PRIVATE)
				.getLong("START_TIME", 0);
		long stop = getSharedPreferences("REGIST_VCODE", MODE_PRIVATE)
				.getLong("STOP_TIME",0);
		if(start != 0){
			if(stop != 0){
				// The elapsed time is counted in whole seconds; with start at 10,000 ms and stop
				// at 35,500 ms, time is 25 and the countdown resumes at 35.
				int time = (int)( (stop-start)/1000 );
				// A TextView that is still clickable means no countdown is running in this
				// instance, so a second counting thread is not started.
				if(time < 60 && getVcodeTextView.isClickable()){// 倒计时未在进行
					vcodeCountdown(60 - time);
				}
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText(R.string.str_registerfirst_title);
	}

	/**
	 * 初始化监听
	 */
	private void initListeners() {
		mBtnNext.setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);
		findViewById(R.id.txt_register_getvcode).setOnClickListener(this);

		phoneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The red background marks any length other than 11 while the user types; it does
				// not block the request.
				if (s.length() != 11) {
					phoneEditText.setBackgroundResource(R.drawable.bg_edit_red);
				} else {
					phoneEditText.setBackgroundResource(R.drawable.bg_edit);

				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_finish:
				finish();
				break;
			case R.id.txt_register_getvcode:
				phoneNum = phoneEditText.getText().toString();
				if (phoneNum == null || phoneNum.trim().equals("")) {
					Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only length is checked after the empty check, so any 11 characters pass.
				if (phoneNum.trim().length() != 11) {
					Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				getVcode();
				break;
			case R.id.btn_register_next:
				vcode = vcodeEditText.getText().toString().trim();
				if (vcode != null && vcode.length() != 0 && !vcode.equals("")) {
					// The entered code is checked against the one from the last successful send;
					// if no send has succeeded yet, every code is rejected.
					if(!vcode.equals(getVcode)){
						Toast.makeText(this, "验证码错误！", Toast.LENGTH_SHORT).show();
						return;
					}
					//是否阅读
					if (!box.isChecked()) {
						Toast.makeText(this, "请阅读并同意使用条款和隐私政策！", Toast.LENGTH_SHORT).show();
						return;
					}
					SharedPreferences preferences = getSharedPreferences("USER_DATA", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// The phone number is saved only after the code and the terms checkbox both
					// pass.
					editor.putString("my_phone_num", phoneNum).commit();
					startActivity(new Intent(mContext, RegisterSecondActivity.class).putExtra("vcode", vcode));
					finish();
				} else {
					Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
		}
	}


	private void getVcode(){
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("telphene",phoneNum);
		params.put("sendType",1);
		MyHttp.newInstance(this).post(MyHttp.GET_VCODE,params,new MyJsonHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				progressDialog.dismiss();
				try {
					if(response.getInt("statusCode") == 100){
						Toast.makeText(RegisterFirstActivity.this, "请查收验证码!", Toast.LENGTH_SHORT).show();
						// START_TIME is recorded before the countdown starts, so leaving and
						// returning to the screen resumes the remaining seconds.
						getSharedPreferences("REGIST_VCODE", MODE_PRIVATE)
								.edit().putLong("START_TIME",System.currentTimeMillis()).commit();
						vcodeCountdown(60);
						getVcode = response.getString("object");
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
	// 验证码倒计时
	private void vcodeCountdown(final int countdown) {
		// Turns off taps on the send-code text until message 2 turns them back on, so a second
		// send cannot start while the lockout runs.
		getVcodeTextView.setClickable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends one tick per second, from countdown down to 1; with countdown 60 there are
				// 60 ticks and then the finish message.
				int c = countdown;
				while (c > 0) {
					Message msg = new Message();
					msg.arg1 = c;
					msg.what = 1;
					handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					c--;
				}
				// Message 2 marks the end of the countdown and is handled on the main thread.
				handler.sendEmptyMessage(2);


			}
		}).start();

	}
	/************************************************
	 * 秒表或计时器
	 */
	Handler handler = new Handler() {
		// Runs on the thread that created the handler, the main thread, so the worker thread's
		// ticks can change views safely.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				getVcodeTextView.setText(msg.arg1 + "秒后重试!");
			}else
				if(msg.what == 2){
				// Resets both stored times to 0 so that onResume does not resume a countdown that
				// has already ended.
				getSharedPreferences("REGIST_VCODE", MODE_PRIVATE)
						.edit().putLong("STOP_TIME",0).commit();
				getSharedPreferences("REGIST_VCODE", MODE_PRIVATE)
						.edit().putLong("START_TIME",0).commit();
				getVcodeTextView.setText("获取验证码");
				getVcodeTextView.setClickable(true);
			}
		}
	};
}
