/*
 * Password recovery screen: the user enters an 11-digit phone number and requests an SMS code, and
 * the server returns that code in the "object" field. When the typed code matches the returned
 * one, ChangePasswordActivity is started with the code, the phone number and the type. A 60-second
 * countdown disables the request button, and its start time is saved in the FORGOT_VCODE
 * preferences so that onResume can resume whatever time is left. The "pay psd" extra chooses
 * between login-password recovery (0) and payment-password recovery (1), and a CHANGEPSD broadcast
 * finishes the screen.
 */
package com.prirara.application.lazytask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.ui.dialog.MyDialog;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面
 */
public class ForgotPasswordActivity extends BaseActivity {
	private EditText phoneEditText, vcodeEditText;
	private TextView getVcodeTextView;
	/**
	 * phoneNum is only assigned when the get-code button is tapped, and getVcode holds the code
	 * from the last successful request.
	 */
	private String phoneNum, vcode, getVcode;
	private MyBcr myBcr;
	MyDialog myDialog = new MyDialog();
	int type = 0;// 0为忘记登录密码 1为忘记支付密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主题
		if (SPUtils.getBoolean(this, "setting", "readType")) {
			setTheme(R.style.AppThemeDark);
		} else {
			setTheme(R.style.AppThemeLight);
		}
		// If the extra is missing, the type defaults to 0 (login password).
		type = getIntent().getIntExtra("pay psd", 0);
		view = LayoutInflater.from(this).inflate(
				R.layout.activity_forgot_password, null);
		setContentView(view);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered once per instance and unregistered in onDestroy.
		if (myBcr == null) {
			myBcr = new MyBcr();
			registerReceiver(myBcr, new IntentFilter("CHANGEPSD"));
		}
		// A non-zero START_TIME means a countdown was recorded, so the current time is saved as
		// STOP_TIME to measure the time elapsed since then.
		if (getSharedPreferences("FORGOT_VCODE", MODE_PRIVATE)
				.getLong("START_TIME", 0) != 0) {
			getSharedPreferences("FORGOT_VCODE", MODE_PRIVATE)
					.edit()
					.putLong("STOP_TIME",
							System.currentTimeMillis()).commit();
		}
		long startTime = getSharedPreferences("FORGOT_VCODE", MODE_PRIVATE).getLong(
				"START_TIME", 0);
		long stopTime = getSharedPreferences("FORGOT_VCODE", MODE_PRIVATE).getLong(
				"STOP_TIME", 0);
		if (startTime != 0 && stopTime != 0) {
			// For example, a start at 10:00:00 and a resume at 10:00:25 give s = 25, so the
			// countdown restarts at 35; if s is 60 or more, nothing restarts.
			int s = (int) ((stopTime - startTime) / 1000);
			// A non-clickable button means a countdown thread is already running in this instance,
			// so no second thread is started.
			if (s < 60 && getVcodeTextView.isClickable())// 倒计时未在进行
				vcodeCountdown(60 - s);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyLog.out("onstop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBcr != null) {
			unregisterReceiver(myBcr);
			myBcr = null;
		}
	}

	private void init() {
		((TextView) findViewById(R.id.txt_title)).setText("找回密码");
		phoneEditText = (EditText) findViewById(R.id.edit_forgotpwd_phone);
		vcodeEditText = (EditText) findViewById(R.id.edit_forgotpwd_vcode);
		getVcodeTextView = (TextView) findViewById(R.id.txt_forgotpwd_getvcode);
		getVcodeTextView.setOnClickListener(this);
		findViewById(R.id.btn_forgotpwd_next).setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);

		// For payment-password recovery the phone number comes from the stored profile and cannot
		// be edited.
		if (type == 1) {
			phoneEditText.setText(SPUtils.getString(mContext, "USER_DATA",
					"my_phone_num"));
			phoneEditText.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			finish();
			break;
		case R.id.txt_forgotpwd_getvcode:
			phoneNum = phoneEditText.getText().toString().trim();
			if (phoneNum != null && !phoneNum.trim().equals("")) {
				if (phoneNum.trim().length() == 11) {
					getVcode();
				} else {
					Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_forgotpwd_next:
			vcode = vcodeEditText.getText().toString().trim();
			if (vcode.equals("")) {
				Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
				return;
			}
			// A number that was typed but never used to request a code still fails this check,
			// because phoneNum is set only by the get-code button.
			if (phoneNum == null || phoneNum.equals("")) {
				Toast.makeText(this, "请输入手机号码!", Toast.LENGTH_SHORT).show();
				return;
			}
			// Before any successful code request, getVcode is null, so this comparison fails.
			if (!vcode.equals(getVcode)) {
				Toast.makeText(this, "验证码错误!", Toast.LENGTH_SHORT).show();
				return;
			}

			startActivity(new Intent(this, ChangePasswordActivity.class)
					.putExtra("vcode", vcode).putExtra("tel", phoneNum).
					putExtra("type", type));
			break;
		// The dialog was shown with this activity as its listener, so its OK button arrives here
		// and clears the phone field.
		case R.id.dialog_ok:
			phoneEditText.setText("");
			myDialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void getVcode() {
		RequestParams params = new RequestParams();
		params.put("telphene", phoneNum);
		params.put("sendType", 2);
		MyHttp.newInstance(this)
				.post(MyHttp.GET_VCODE,
						params, new MyJsonHandler(this) {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								progressDialog.dismiss();

								try {
									if (100 == response.getInt("statusCode")) {
										Toast.makeText(ForgotPasswordActivity.this,
												"请查收验证码!", Toast.LENGTH_SHORT)
												.show();
										// The start time is saved before the countdown begins so
										// that onResume can work out how much time remains.
										getSharedPreferences("FORGOT_VCODE", MODE_PRIVATE)
												.edit()
												.putLong(
														"START_TIME",
														System.currentTimeMillis())
												.commit();
										vcodeCountdown(60);
										getVcode = response.getString("object");
									}
									// This check runs whatever the statusCode is; a response
									// without "msg" throws JSONException.
									if (response.getString("msg").equals(
											"手机号码未被注册"))
										myDialog.show(
												ForgotPasswordActivity.this, "该用户不存在!",
												null, false, 111,
												ForgotPasswordActivity.this);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								progressDialog.dismiss();
							}
						});
	}

	/**
	 * The handler is created on the main thread, so these updates run on the UI thread: what=1
	 * shows the seconds left, and what=2 ends the countdown.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				getVcodeTextView.setText(new StringBuilder(msg.arg1 + "")
						.append("秒后重试!"));
			} else if (msg.what == 2) {// 倒计时结束
				// Clearing both times stops onResume from restarting a countdown that has
				// finished.
				getSharedPreferences("FORGOT_VCODE", MODE_PRIVATE).edit()
						.putLong("STOP_TIME", 0).commit();
				getSharedPreferences("FORGOT_VCODE", MODE_PRIVATE).edit()
						.putLong("START_TIME", 0).commit();
				getVcodeTextView.setText("获取验证码");
				getVcodeTextView.setClickable(true);
			}
		};
	};

	/**
	 * A background thread posts one tick per second; for example, countdown 60 sends 60 down to 1
	 * and then what=2 about 60 seconds later.
	 */
	private void vcodeCountdown(final int countdown) {
		getVcodeTextView.setClickable(false);

		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = countdown; i > 0; i--) {

					Message msg = new Message();
					msg.arg1 = i;
					msg.what = 1;
					handler.sendMessage(msg);

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(2);
			}
		}).start();
	}

	private class MyBcr extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A CHANGEPSD broadcast finishes this activity.
			if (intent.getAction().equals("CHANGEPSD")) {
				ForgotPasswordActivity.this.finish();
			}
		}
	}
}
