/*
 * Settings screen that applies the stored light or dark theme, shows the cache size and keeps five
 * switches in step with the "setting" preferences. It also offers four social-share buttons, a
 * cache clear and a logout. Views come from the injector, then initViews loads saved switch states
 * before initListeners attaches handlers, so loading does not write anything back. Logout posts
 * the user token and, when the server returns status 100, clears the stored login and broadcasts
 * "UNLOGIN". The activity's own receiver, registered in onResume and removed in onDestroy, catches
 * that broadcast and finishes the screen.
 */
package com.prirara.application.lazytask.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.ui.dialog.MyDialog;
import com.prirara.application.lazytask.util.FileUtils;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.yuntongxun.ecsdk.ECDevice;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MoreActivity extends BaseActivity {

	/**
	 * Every share button sends this address, built from the server base in MyHttp.
	 */
	private static final String SHARE_URL = MyHttp.SERVERS_ADD + "/weixin/especially";

	/**
	 * Null whenever no receiver is registered; onResume and onDestroy use that to register and
	 * unregister exactly once.
	 */
	private MyBcr myBcr;
	
	@InjectView(R.id.btn_weichat) ImageButton weichat;
	@InjectView(R.id.function_introduction) TextView functionIntroduction;
	@InjectView(R.id.check_1) CheckBox btnReadType;
	@InjectView(R.id.btn_qq) ImageButton qq;
	@InjectView(R.id.btn_sina) ImageButton sina;
	@InjectView(R.id.more_filesize_txt)TextView filesizeTextView;
	@InjectView(R.id.check_4_state) TextView check4state;
	@InjectView(R.id.btn_weichatF) ImageButton weichatF;
	@InjectView(R.id.about_lazy) TextView aboutLazy;
	@InjectView(R.id.check_1_state) ImageView check1state;
	@InjectView(R.id.check_2_state) TextView check2state;
	@InjectView(R.id.check_5) CheckBox btnNoAnnoyance;
	@InjectView(R.id.check_3) CheckBox btnGetLocation;
	@InjectView(R.id.check_3_state) TextView check3state;
	@InjectView(R.id.check_4) CheckBox btnNotification;
	@InjectView(R.id.check_5_state)	TextView check5state;
	@InjectView(R.id.check_2) CheckBox btnTaskPlay;
	
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Index 0 is the theme switch, shown by an image; indexes 1 to 4 pair with texts[0] to
	 * texts[3].
	 */
	CheckBox [] boxes;
	TextView [] texts;
	private MyDialog myDialog = MyDialog.newInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.e("More onCreate");
		
		// The theme has to be set before the layout is inflated, or the views keep the default
		// theme. It reads the same "readType" key that the first switch writes.
		if(SPUtils.getBoolean(this, "setting", "readType")){
			setTheme(R.style.AppThemeDark);
		}else{
			setTheme(R.style.AppThemeLight);
		}
		view=LayoutInflater.from(this).inflate(R.layout.activity_more, null);
		setContentView(view);
		// Must follow setContentView and come before initViews, which uses the injected fields
		// straight away.
		ButterKnife.inject(this);
		initViews();
		initListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 注册广播  退出账号用
		if (myBcr == null) {
			myBcr = new MyBcr();
			this.registerReceiver(myBcr, new IntentFilter("UNLOGIN"));
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void initViews(){
		TextView txtTitle=(TextView) findViewById(R.id.txt_title);
		txtTitle.setText(R.string.str_more_title);
		
		// This shows the size of the whole CACHE_FILE_DIR, which clearing deletes.
		filesizeTextView.setText(FileUtils.getAutoFileOrFilesSize(FileUtils.CACHE_FILE_DIR));
		
		preferences=this.getSharedPreferences("setting", MODE_PRIVATE);
		editor=preferences.edit();
		
		// The states are set here, before initListeners attaches checkedChangeListener, so loading
		// them neither commits preferences nor sends the "readtype" broadcast.
		btnReadType.setChecked(preferences.getBoolean("readType", false));
		btnTaskPlay.setChecked(preferences.getBoolean("taskPlay", false));
		btnGetLocation.setChecked(preferences.getBoolean("getLocation", true));
		// Location and notifications default to on; every other switch defaults to off when no value is stored.
		btnNotification.setChecked(preferences.getBoolean("notification", true));
		btnNoAnnoyance.setChecked(preferences.getBoolean("noAnnoyance", false));
		
		boxes=new CheckBox[]{btnReadType, btnTaskPlay, btnGetLocation, btnNotification, btnNoAnnoyance};
		texts=new TextView[]{check2state, check3state, check4state, check5state};
		
		// Brings the on/off labels and the sun/moon image in line with the states just loaded.
		setStateText();
	}
	
	private void initListeners(){
		findViewById(R.id.btn_finish).setOnClickListener(this);
		findViewById(R.id.more_catch_clear).setOnClickListener(this);
		for (int i = 0; i < boxes.length; i++) {
			boxes[i].setOnCheckedChangeListener(checkedChangeListener);
		}
		functionIntroduction.setOnClickListener(this);
		aboutLazy.setOnClickListener(this);
		weichat.setOnClickListener(this);
		weichatF.setOnClickListener(this);
		qq.setOnClickListener(this);
		sina.setOnClickListener(this);
		// The dialog's OK button is not registered here; it reaches onClick through the listener
		// that myDialog.show receives.
		findViewById(R.id.more_unlogin_imgb).setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLog.e("More onDestroy");
		if (myBcr != null) {
			this.unregisterReceiver(myBcr);
			myBcr = null;
		}
	}
	
	/**
	 * 退出登录
	 */
	private void unlogin(){
		progressDialog.show();
		RequestParams params = new RequestParams();
		// The stored user id is sent as the token the server needs to end the session.
		params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
		MyHttp.newInstance(mContext).post(MyHttp.UNLOGIN, params, new MyJsonHandler(mContext){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				progressDialog.dismiss();
				try {
					// Any other status leaves the login data and the dialog as they are; only the
					// progress dialog is closed above. A response without "statusCode" ends up in
					// the catch.
					if(response.getInt("statusCode") == 100){
						SharedPreferences preferences = getSharedPreferences("USER_DATA", MODE_PRIVATE);
						preferences.edit().putBoolean("my_islogin", false).commit();
						preferences.edit().putString("my_user_id", "").commit();
						myDialog.dismiss();
						ECDevice.unInitial();
						// Received by MyBcr below, which finishes this screen, and by any other
						// receiver listening for "UNLOGIN".
						sendBroadcast(new Intent("UNLOGIN"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progressDialog.dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			finish();
			break;
		case R.id.btn_weichatF://分享到朋友圈

			// All four share cases send the same text, title, link and logo; only the platform
			// differs. The builder calls can come in any order before share().
			new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
			.withText("听说这个任性的组织，出现了新奇葩！是啥币土豪，还是超强任务？[点击这里，强势围观]")
			.withTargetUrl(SHARE_URL)
			.withTitle("「干啥」奇葩排行榜 ")
			.withMedia(new UMImage(mContext, R.drawable.ic_logo_180))
			.share();
			
			break;
		
		case R.id.btn_weichat://分享到朋友
			
			new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
			.withTitle("「干啥」奇葩排行榜 ")
			.withTargetUrl(SHARE_URL)
			.withText("听说这个任性的组织，出现了新奇葩！是啥币土豪，还是超强任务？[点击这里，强势围观]")
			.withMedia(new UMImage(mContext, R.drawable.ic_logo_180))
			.share();
			break;
			
		case R.id.btn_qq://分享到QQ
			
			new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
			.withText("听说这个任性的组织，出现了新奇葩！是啥币土豪，还是超强任务？[点击这里，强势围观]")
			.withTitle("「干啥」奇葩排行榜 ")
			.withTargetUrl(SHARE_URL)
			.withMedia(new UMImage(mContext, R.drawable.ic_logo_180))
			.share();
			
			break;
			
		case R.id.btn_sina://微博
			
			new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
			.withText("听说这个任性的组织，出现了新奇葩！是啥币土豪，还是超强任务？[点击这里，强势围观]")
			.withMedia(new UMImage(mContext, R.drawable.ic_logo_180)).withTitle("「干啥」奇葩排行榜 ")
			.withTargetUrl(SHARE_URL)
			.share();
			
			break;
			
		case R.id.more_catch_clear://清除缓存
			//清除缓存里的数据
			FileUtils.deleteDirectory(FileUtils.CACHE_FILE_DIR,progressDialog);
			// The label is reset to "0B" right after the delete call, without re-measuring the
			// directory.
			filesizeTextView.setText("0B");
			
			break;
			
		case R.id.function_introduction://功能介绍:introduction
			
			startActivity(new Intent(mContext,IntroActivity.class));
			
			break;
			
		case R.id.about_lazy://关于
			startActivity(new Intent(this, AboutActivity.class));
			break;
			
		case R.id.more_unlogin_imgb:
			
			// Passing this activity as the listener means a tap on OK comes back to onClick as the
			// dialog_ok case.
			myDialog.show(this, "确定退出登录?", null, true, Gravity.CENTER, this);
			
			break;
		case R.id.dialog_ok:
			
			unlogin();
			
			break;
			
		default:
			break;
		}
	}

	
	/**
	 * 根据preference中保存的开关状态设置显示文本
	 */
	private void setStateText(){
		// Example: i = 0 sets the moon or sun image. i = 2 (btnGetLocation) writes "on" or "off"
		// into texts[1], which is check3state.
		for (int i = 0; i < boxes.length; i++) {
			if(boxes[i].isChecked()){
				if(i == 0){
					check1state.setImageResource(R.drawable.moon);
				}else{
					texts[i-1].setText("on");
				}
			}else{
				if(i == 0){
					check1state.setImageResource(R.drawable.sun);
				}else{
					texts[i-1].setText("off");
				}
			}
		}
	}
	/**
	 * Each switch writes its own key into the shared editor, and the commit at the end saves it at
	 * once. Only the theme switch sends a broadcast, and only the location switch calls
	 * initLocation, and then only when it is turned on.
	 */
	public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			
			switch (buttonView.getId()) {
			case R.id.check_1:
				if(isChecked){
					check1state.setImageResource(R.drawable.moon);
					editor.putBoolean("readType", true);
				}else{
					check1state.setImageResource(R.drawable.sun);
					editor.putBoolean("readType", false);
				}
				//广播通知 修改主题
				Intent intent = new Intent("readtype");
				// Sent on both on and off so other listeners of "readtype" can re-apply the theme.
				sendBroadcast(intent);
				break;
			case R.id.check_2:
				if(isChecked){
					check2state.setText("on");
					editor.putBoolean("taskPlay", true);
				}else{
					check2state.setText("off");
					editor.putBoolean("taskPlay", false);
				}
				break;
			case R.id.check_3:
				if(isChecked){
					check3state.setText("on");
					editor.putBoolean("getLocation", true);
					initLocation();//初始化定位
				}else{
					check3state.setText("off");
					editor.putBoolean("getLocation", false);
				}
				break;
			case R.id.check_4:
				if(isChecked){
					check4state.setText("on");
					editor.putBoolean("notification", true);
				}else{
					check4state.setText("off");
					editor.putBoolean("notification", false);
				}
				break;
			case R.id.check_5:
				if(isChecked){
					check5state.setText("on");
					editor.putBoolean("noAnnoyance", true);
				}else{
					check5state.setText("off");
					editor.putBoolean("noAnnoyance", false);
				}
				break;
				
			default:
				break;
			}
			
			// Runs for every case, including default, so each toggle is written synchronously
			// before the next one.
			editor.commit();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the sharing SDK so it can finish the share and call umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reports the outcome of any of the four share buttons with a short toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(MoreActivity.this, "   分享成功\n你太明智了！",	Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(MoreActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
			t.printStackTrace();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(MoreActivity.this, " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	
	private class MyBcr extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter passed to registerReceiver already limits delivery to this action; the
			// check here keeps finish tied to "UNLOGIN".
			if (intent.getAction().equals("UNLOGIN")) {
				finish();
			}
		}
	}
}
