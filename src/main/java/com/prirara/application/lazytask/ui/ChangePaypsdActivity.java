/*
 * Changes the transaction password in two steps on one screen. The user enters the old password,
 * and after a short delay the first panel is hidden and a panel for the new password and its
 * confirmation is shown. ButterKnife.inject fills the annotated view fields that init and the
 * handler use, so it must run before init. Submit needs a 6-character new password typed twice
 * alike, then posts the old password, the new password and the stored token; a reply with
 * statusCode 100 closes the screen. A lost-password button opens ForgotPasswordActivity instead.
 */
package com.prirara.application.lazytask.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * 修改交易密码
 */
public class ChangePaypsdActivity extends BaseActivity {
	
	/**
	 * The injector assigns these fields directly, so they cannot be private.
	 */
	@InjectView(R.id.change_paypsd_linear_1)	LinearLayout linearLayout_1;
	@InjectView(R.id.change_paypsd_old_linear)	LinearLayout linearLayout_3;
	@InjectView(R.id.change_paypsd_rel_1)	RelativeLayout relativeLayout_1;
	@InjectView(R.id.change_paypsd_new_1)	EditText editText_2;
	@InjectView(R.id.change_paypsd_new_2)	EditText editText_3;
	@InjectView(R.id.change_paypsd_old)	EditText editText_1;
	@InjectView(R.id.change_paypsd_rel_2)	RelativeLayout relativeLayout_2;
	@InjectView(R.id.change_paypsd_linear_2)	LinearLayout linearLayout_2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isDark = SPUtils.getBoolean(this, "setting", "readType");
		if (isDark) {
			mContext.setTheme(R.style.AppThemeDark);
		} else {
			mContext.setTheme(R.style.AppThemeLight);
		}
		view = LayoutInflater.from(this).inflate(
				R.layout.activity_change_paypsd, null);
		setContentView(view);
		
		// 绑定
		ButterKnife.inject(this);
		init();
	}
	
	private void init() {
		
		((TextView)findViewById(R.id.txt_title)).setText("修改交易密码");
		
		findViewById(R.id.btn_finish).setOnClickListener(this);
		findViewById(R.id.change_paypsd_lose).setOnClickListener(this);
		findViewById(R.id.change_paypsd_next).setOnClickListener(this);
		findViewById(R.id.change_paypsd_submit).setOnClickListener(this);
		
		// Each watcher colours the layout wrapping its own box; for example, the old-password box
		// editText_1 marks linearLayout_3.
		editText_1.addTextChangedListener(new MyTextWather(linearLayout_3));
		editText_2.addTextChangedListener(new MyTextWather(linearLayout_1));
		editText_3.addTextChangedListener(new MyTextWather(linearLayout_2));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_paypsd_lose:
			// Passes the extra "pay psd" = 1 to the forgotten-password screen and closes this one.
			startActivity(new Intent(mContext, ForgotPasswordActivity.class).putExtra("pay psd", 1));
			finish();
			break;
		case R.id.change_paypsd_next:
			// The old password is only checked for being non-empty here; its value is sent as
			// oldPassword in submit.
			if (editText_1.getText().toString().trim().equals("")) {
				Toast.makeText(mContext, "请输入原密码!", Toast.LENGTH_SHORT).show();
			}else {
				progressDialog.show();
				// Message 2439 arrives after 500 ms; the handler then swaps the panels and
				// dismisses the dialog shown just before.
				handler.sendEmptyMessageDelayed(2439, 500);
			}
			break;
		case R.id.change_paypsd_submit:
			if (editText_2.getText().toString().trim().equals("") || editText_3.getText().toString().trim().equals("")) {
				Toast.makeText(mContext, "请输入密码!", Toast.LENGTH_SHORT).show();
			}else {
				// Only the first new box is length-checked; the second must equal it, so it is
				// also 6 characters long.
				if (editText_2.getText().toString().trim().length() != 6) {
					Toast.makeText(mContext, "请输入6位交易密码！", Toast.LENGTH_SHORT).show();
				}else if (!editText_2.getText().toString().trim().equals(editText_3.getText().toString().trim())) {
					Toast.makeText(mContext, "两次密码不一致!", Toast.LENGTH_SHORT)
					.show();
					
					editText_2.setText("");
					editText_3.setText("");
				}else {
					progressDialog.show();
					submit();
				}
			}
			break;
		case R.id.btn_finish:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更改支付密码
	 */
	private void submit() {
		RequestParams params = new RequestParams();
		params.put("oldPassword", editText_1.getText().toString().trim());
		params.put("newPassword", editText_2.getText().toString().trim());
		params.put("token",
				SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
		MyHttp.newInstance(mContext).post(MyHttp.CHANGE_PAYPSD, params,
				new MyJsonHandler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						progressDialog.dismiss();
						try {

							// Only statusCode 100 finishes the screen; other codes leave both
							// panels as they are.
							if (response.getInt("statusCode") == 100) {
								// 提示修改成功
								Toast.makeText(mContext, "交易密码修改成功！",
										Toast.LENGTH_SHORT).show();
								finish();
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
	
	// 原密码输入后切换到新密码输入界面
	Handler handler = new Handler(){
		// The handler is built while the activity is constructed, so it runs on that thread and
		// can change the views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2439:
				relativeLayout_1.setVisibility(View.GONE);
				relativeLayout_2.setVisibility(View.VISIBLE);
				progressDialog.dismiss();
				break;
			}
		}
	};
	
	class MyTextWather implements TextWatcher{

		View mView;
		public MyTextWather(View view) {
			mView = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Exactly 6 characters is valid, and this rule also applies to the old-password box.
			if (s.length()!=6) {
				mView.setBackgroundResource(R.drawable.bg_edit_red);
			} else {

				mView.setBackgroundResource(R.drawable.bg_edit);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
}
