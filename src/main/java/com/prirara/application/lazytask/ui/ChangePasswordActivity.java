/*
 * Lets the user set a new login or transaction password after verification, using a code and phone
 * number passed in by the launching Intent. The Intent's "type" extra picks the mode. In mode 0
 * the new password, tel and code go to the login-password endpoint. In mode 1 the new password,
 * the stored token and the code go to the transaction-password endpoint. Both boxes are checked as
 * the user types, turning red when the length is out of range, and again on submit, which also
 * requires the two entries to match. A reply with statusCode 100 broadcasts "CHANGEPSD", and the
 * receiver registered in onResume then closes the activity.
 */
package com.prirara.application.lazytask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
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

public class ChangePasswordActivity extends BaseActivity {

	private LinearLayout new1LinearLayout;
	private EditText new1EditText;
	private LinearLayout new2LinearLayout;
	private EditText new2EditText;

	/**
	 * Filled from the trimmed box text on each submit and read later by changePSD and changePayPsd
	 * when building the request.
	 */
	private String newPsd = "", newrepsd = "";
	
	// 验证码、手机号
	private String vcode = "", tel = "";
	/**
	 * Null means no receiver is registered; it is created and registered in onResume and released
	 * in onDestroy.
	 */
	private MyBcr myBcr;
	/**
	 * 修改类型 -1：未定义修改类型 0：登录密码 1：交易密码
	 */
	private int type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both extras must be present; otherwise vcode and tel keep their initial values and are
		// sent as they are.
		if (getIntent().hasExtra("vcode") && getIntent().hasExtra("tel")) {
			vcode = getIntent().getStringExtra("vcode");
			tel = getIntent().getStringExtra("tel");
		}
		
		// A missing extra leaves -1, in which case neither watcher colours the boxes, the input
		// restrictions are not applied and submit picks neither request.
		type = getIntent().getIntExtra("type", -1);
		// The theme is chosen from the stored setting before inflating, so the inflated views pick
		// up that theme's attributes.
		boolean isDark = SPUtils.getBoolean(this, "setting", "readType");
		if (isDark) {
			setTheme(R.style.AppThemeDark);
		} else {
			setTheme(R.style.AppThemeLight);
		}
		view = LayoutInflater.from(this).inflate(R.layout.activity_changepsd,
				null);
		setContentView(view);

		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check stops repeated onResume calls from registering a second receiver; it
		// stays registered while the activity is paused.
		if (myBcr == null) {
			myBcr = new MyBcr();
			registerReceiver(myBcr,new IntentFilter("CHANGEPSD"));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBcr!=null) {
			unregisterReceiver(myBcr);
			myBcr = null;
		}
	}

	/**
	 * 初始化
	 */
	private void init() {

		((TextView) findViewById(R.id.txt_title)).setText("重置密码");
		new1LinearLayout = (LinearLayout) findViewById(R.id.new_psd_linear);
		new1EditText = (EditText) findViewById(R.id.new_psd_edt);

		new2LinearLayout = (LinearLayout) findViewById(R.id.new_repsd_linear);
		new2EditText = (EditText) findViewById(R.id.new_repsd_edt);

		findViewById(R.id.btn_finish).setOnClickListener(this);
		findViewById(R.id.new_submit).setOnClickListener(this);
		
		// Transaction mode: numeric keyboard, at most 6 characters, and masked display for both
		// boxes.
		if (type==1) {
			new1EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			new1EditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					6) });
			new1EditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			new2EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			new2EditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					6) });
			new2EditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

		new1EditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Login mode accepts 6 to 13 characters: for example, length 5 turns red, 6 is
				// normal and 14 is red again. Transaction mode needs exactly 6, and because the
				// filter caps input at 6, any shorter entry stays red.
				if (type==0) {
					if (s.length() < 6 || s.length() > 13) {
						new1LinearLayout.setBackgroundResource(R.drawable.bg_edit_red);
					} else {
						/**
						 * 设置密码设置框的背景，还有一个设置密码字符个数是否符合的监听
						 */
						new1LinearLayout.setBackgroundResource(R.drawable.bg_edit);
						
					}
				}else if (type==1) {
					if (s.length()!=6) {
						new1LinearLayout.setBackgroundResource(R.drawable.bg_edit_red);
					} else {
						/**
						 * 设置密码设置框的背景，还有一个设置密码字符个数是否符合的监听
						 */
						new1LinearLayout.setBackgroundResource(R.drawable.bg_edit);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Same length rules as the first box, applied to the confirmation box and its own layout.
		new2EditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (type==0) {
					if (s.length() < 6 || s.length() > 13) {
						new2LinearLayout.setBackgroundResource(R.drawable.bg_edit_red);
					} else {
						/**
						 * 设置密码设置框的背景，还有一个设置密码字符个数是否符合的监听
						 */
						new2LinearLayout.setBackgroundResource(R.drawable.bg_edit);
					}
				}else if (type==1) {
					if (s.length()!=6) {
						new2LinearLayout.setBackgroundResource(R.drawable.bg_edit_red);
					} else {
						/**
						 * 设置密码设置框的背景，还有一个设置密码字符个数是否符合的监听
						 */
						new2LinearLayout.setBackgroundResource(R.drawable.bg_edit);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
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
		case R.id.new_submit:
			// 得到重置密码的密码
			newPsd = new1EditText.getText().toString().trim();
			newrepsd = new2EditText.getText().toString().trim();
			if (newPsd.equals("") || newPsd.length() == 0) {

				// 提示内容为空
				Toast.makeText(this, "请输入密码!", Toast.LENGTH_SHORT).show();
			} else {
				// This range is used in both modes; in mode 1 the length filter caps input at 6,
				// so only exactly 6 characters pass.
				if (newPsd.length() < 6 || newPsd.length() > 13) {

					// 提示密码长度出错
					Toast.makeText(this, "密码字符数不足!", Toast.LENGTH_SHORT).show();

				} else {
					// On a mismatch both boxes are cleared, so the user has to retype both.
					if (!newPsd.equals(newrepsd)) {

						// 提示两次密码不一致
						Toast.makeText(this, "两次密码不一致!", Toast.LENGTH_SHORT)
								.show();
						new1EditText.setText("");
						new2EditText.setText("");
					} else {
						// The dialog is dismissed in either callback of the request that follows.
						progressDialog.show();
						 if (type==0) {
							changePSD();
						}else if (type==1) {
							changePayPsd();
						}
					}

				}
			}
		default:
			break;
		}
	}

	/**
	 * 修改交易密码
	 */
	private void changePayPsd() {
		RequestParams params = new RequestParams();
		// The token is the value stored under "my_user_id" in the "USER_DATA" preferences.
		params.put("token", SPUtils.getString(mContext, "USER_DATA","my_user_id"));
		params.put("newPassword", newPsd);
		params.put("sms", vcode);
		MyHttp.newInstance(mContext).post(MyHttp.LOSE_PAYPSD, params,
				new MyJsonHandler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						progressDialog.dismiss();
						try {

							// Only statusCode 100 counts as success; any other code leaves the
							// screen open with the dialog already dismissed, and a missing key
							// throws a JSONException that is only printed.
							if (response.getInt("statusCode") == 100) {
								// 提示修改成功
								Toast.makeText(ChangePasswordActivity.this,"修改交易密码成功!", Toast.LENGTH_SHORT).show();
								// The broadcast reaches this activity's own MyBcr, which finishes
								// it, along with any other receiver registered for "CHANGEPSD".
								sendBroadcast(new Intent("CHANGEPSD"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * 修改登录密码
	 */
	private void changePSD() {

		RequestParams params = new RequestParams();
		params.put("password", newPsd);
		params.put("tel", tel);
		// The verification code is sent under the key "coadeNumber".
		params.put("coadeNumber", vcode);
		MyHttp.newInstance(this).post(MyHttp.CHANGE_PASSWORD, params,
				new MyJsonHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						progressDialog.dismiss();
						try {

							if (response.getInt("statusCode") == 100) {
								// 提示修改成功
								Toast.makeText(ChangePasswordActivity.this,
										"修改密码成功!", Toast.LENGTH_SHORT).show();
								sendBroadcast(new Intent("CHANGEPSD"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						progressDialog.dismiss();
					}
				});
	}
	
	private class MyBcr extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared even though the filter already limits delivery to
			// "CHANGEPSD"; a null action would throw here.
			if (intent.getAction().equals("CHANGEPSD")) {
				finish();
			}
		}
		
	}
}
