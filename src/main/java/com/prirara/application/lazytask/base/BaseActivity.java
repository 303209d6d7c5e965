/*
 * Provides the shared base for the app's swipe-to-close activities. onCreate fetches the audio and
 * sensor services, creates the sound and image cache folders and installs the crash handler.
 * onResume registers the read-type broadcast receiver and the proximity listener, and onPause and
 * onStop remove them again. While the listener is active, proximity readings switch audio between
 * normal mode and in-call mode. initLocation starts a location client whose successful fixes are
 * saved to the "USER_DATA" preferences, and subclasses set view so the receiver can recolor its
 * background.
 */
package com.prirara.application.lazytask.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.prirara.application.framework.widget.swipebacklayout.app.SwipeBackActivity;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.util.FileUtils;
import com.prirara.application.lazytask.util.LocationUtils;
import com.prirara.application.lazytask.util.MyCatchExceptionHandler;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.RecorderHelper;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.widget.MyLoadingDialog;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * @Description: activity的基础类
 * 
 */
public abstract class BaseActivity extends SwipeBackActivity implements
		View.OnClickListener, SensorEventListener {
	/**
	 * Created in onCreate, so it is null if a subclass reads it before calling super.onCreate.
	 */
	public MyLoadingDialog progressDialog; // 加载对话框
	protected Context mContext; // 上下文参数
	protected static final String CHANGE_READTYPE = "readtype";
	/**
	 * Set by subclasses; while it is null the read-type broadcast changes nothing.
	 */
	public View view;

	/**
	 * Stays null until initLocation runs; mLocationStop and mLocationDestroy check for null so
	 * they can be called before location ever started.
	 */
	public AMapLocationClient mLocationClient = null;

	/**
	 * Non-null exactly while the receiver is registered: onResume registers only when it is null,
	 * and onStop unregisters it and clears it.
	 */
	MyBroadcastReceive myBroadcastReceive;

	// 用于检测距离传感器
	SensorManager _sensorManager = null;
	Sensor mProximiny = null;
	float f_proximiny = 0.0f;
	AudioManager audioManager = null;

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Any reading below the sensor's maximum range counts as near. For example, with a maximum
		// of 5.0 a reading of 0.0 selects in-call mode and a reading of 5.0 selects normal mode.
		f_proximiny = event.values[0];
		// 远离手机——事件
		if (f_proximiny == mProximiny.getMaximumRange()) {

			// 设置声音输出在扬声器上
			audioManager.setMode(AudioManager.MODE_NORMAL);

			// 贴近手机——事件
		} else {

			// 设置声音输出在听筒上
			audioManager.setMode(AudioManager.MODE_IN_CALL);

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The receiver is registered again in the next onResume. Nulling it here keeps a later onStop
		// from unregistering the same receiver twice, which would throw IllegalArgumentException.
		if (myBroadcastReceive != null) {
			unregisterReceiver(myBroadcastReceive);
			myBroadcastReceive = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		progressDialog = new MyLoadingDialog(this);

		// These services are fetched here because onResume, onPause and onSensorChanged all use
		// them, and onCreate always runs before onResume.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// Each folder is created with its missing parents when it is absent; the mkdirs result is
		// not checked.
		File soundcatch = new File(FileUtils.SOUND_CACHE + "mysound_cache");
		if (!soundcatch.exists()) {
			soundcatch.mkdirs();
		}
		// 图片缓存文件夹
		File imgcatch = new File(FileUtils.CACHE_FILE_DIR + "image/");
		if (!imgcatch.exists()) {
			imgcatch.mkdirs();
		}

		// 程序bug搜集
		MyCatchExceptionHandler exceptionHandler = MyCatchExceptionHandler
				.getInstance();
		exceptionHandler.init(this);

	}

	protected void onResume() {
		super.onResume();

		// 切换夜间模式相关; after a pause without a stop the receiver is still registered
		if (myBroadcastReceive == null) {
			myBroadcastReceive = new MyBroadcastReceive();
			IntentFilter filter = new IntentFilter();
			filter.addAction(CHANGE_READTYPE);
			registerReceiver(myBroadcastReceive, filter);
		}

		// 检查距离传感器————监听手机距离
		_sensorManager.registerListener(this, mProximiny,
				SensorManager.SENSOR_DELAY_NORMAL);

		RecorderHelper.release();

	};

	protected void onPause() {
		super.onPause();
		// onResume listens to the proximity sensor again
		_sensorManager.unregisterListener(this);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 监听返回键
	 */
	@Override
	public void onBackPressed() {
		super.getSwipeBackLayout().scrollToFinishActivity();

	}

	protected void mLocationStop() {

		if (mLocationClient != null) {

			mLocationClient.stopLocation();

		}

	}

	protected void mLocationDestroy() {

		if (mLocationClient != null) {

			mLocationClient.onDestroy();

		}

	}

	/**
	 * 高德定位
	 */
	protected void initLocation() {

		// Every call gets a new client from LocationUtils, including the retry in the error branch
		// below.
		mLocationClient = LocationUtils.getLocationClient(this);

		// 设置定位监听
		mLocationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {

				if (amapLocation != null) {

					if (amapLocation.getErrorCode() == 0) {
						// 定位成功回调信息，设置相关消息
						double latitude = amapLocation.getLatitude();
						double longitude = amapLocation.getLongitude();
						long time = amapLocation.getTime();
						// The fix time in epoch milliseconds is formatted as yyyy-MM-dd HH:mm:ss
						// and used only in the log line.
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");// 定位时间
						Date date = new Date(time);
						String nowTime = df.format(date);
						String address = amapLocation.getAddress();
						String city = amapLocation.getCity();
						String distrit = amapLocation.getDistrict();

						MyLog.v("city====" + city + "district====" + distrit
								+ "address====" + address + "latitude ==="
								+ latitude + "\nlongitude===" + longitude
								+ "\nTime===" + nowTime);

						// 记录信息：纬度，经度，城市，区县，地址
						SharedPreferences pre = getSharedPreferences(
								"USER_DATA", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pre.edit();
						// Values are stored as strings by concatenation, so latitude 31.23 becomes
						// "31.23" and a null city becomes "null". The key names are read elsewhere
						// exactly as spelled here.
						editor.putString("userLatitude", latitude + "");
						editor.putString("userLongitude", longitude + "");
						editor.putString("userCity", city + "");
						editor.putString("userdISTRICT", distrit + "");
						editor.putString("userAddress", address + "");
						// commit writes synchronously on the thread that delivers the callback.
						editor.commit();

					} else {
						// 显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
						Log.e("AmapError",
								"location Error, ErrCode:"
										+ amapLocation.getErrorCode()
										+ ", errInfo:"
										+ amapLocation.getErrorInfo());

						// Error code 10 re-runs initLocation, which builds and starts a new
						// client. This code sets no limit on how many times that can repeat.
						if (amapLocation.getErrorCode() == 10) {
							initLocation();
						}
					}
				}
			}
		});

		// 开启定位
		mLocationClient.startLocation();

	}

	/** 广播接收器 */
	private class MyBroadcastReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			switch (action) {
			case CHANGE_READTYPE:
				if (view != null) {
					// If the "readType" flag in the "setting" preferences is true the background
					// uses theme_dark; otherwise it uses white.
					if (SPUtils.getBoolean(mContext, "setting", "readType")) {
						view.setBackgroundColor(getResources().getColor(
								R.color.theme_dark));
					} else {
						view.setBackgroundColor(getResources().getColor(
								R.color.white));
					}
				}

				break;

			default:
				break;
			}
		}

	}
}
