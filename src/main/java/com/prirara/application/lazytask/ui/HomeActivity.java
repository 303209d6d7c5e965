/*
 * Runs the home screen, where a logged-in user holds a SpeechButton to record a voice clip, which
 * is converted to MP3 on a background thread; the screen then switches to an animated publish form
 * for title, reward and payment type. Submitting posts the form, the clip and the location values
 * saved under "USER_DATA" to the server. The state field moves between the idle view and the
 * publish form through changeState. A Handler caps a recording at about 60 seconds: a countdown
 * appears after 50 s and publishing is forced 10 s later. Flings and the three navigation buttons
 * open other screens. record() must wait for the previous stop thread, because both use the shared
 * recorderUtil.
 */
package com.prirara.application.lazytask.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.audiorecorder.AudioRecordingThread;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.util.AudioRecorder2Mp3Util;
import com.prirara.application.lazytask.util.FileUtils;
import com.prirara.application.lazytask.util.LocationUtils;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.RecorderHelper;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.UIUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.prirara.application.lazytask.widget.SpeechButton;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for every button, and as the gesture listener for the
 * GestureDetector that dispatchTouchEvent feeds.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener {

	@InjectView(R.id.publish_totop_txt)
	TextView totopTextView;
	@InjectView(R.id.btn_finish)
	ImageButton mBtnFinish;
	@InjectView(R.id.btn_wonderful_frame)
	FrameLayout mBtnWonderFrame;
	@InjectView(R.id.boy_head)
	ImageView boyHead;
	@InjectView(R.id.edit_publish_title)
	EditText mPublishTitle;
	@InjectView(R.id.btn_mediarecord)
	SpeechButton mImgRecord;
	@InjectView(R.id.btn_mediarecord_nologin)
	ImageButton mImgRecord_nologin;
	@InjectView(R.id.btn_info)
	RelativeLayout mBtnInfo;
	@InjectView(R.id.view_main)
	LinearLayout mMainView;
	@InjectView(R.id.view_publish2)
	LinearLayout mPublishView2;
	@InjectView(R.id.img_publish_arrow2)
	ImageView mPublishArrow2;
	@InjectView(R.id.home_layout)
	LinearLayout homeLayout;
	@InjectView(R.id.img_publish_logo)
	ImageView mPublishLogo;
	@InjectView(R.id.edit_publish_money)
	EditText mPublishMoney;
	@InjectView(R.id.boy_hand)
	ImageView boyhand;
	@InjectView(R.id.cbx_publish_rule_linear)
	LinearLayout mPublishRuleLinear;
	@InjectView(R.id.btn_publish_submit)
	ImageButton mPublishSubmit;
	@InjectView(R.id.img_countdown)
	ImageView countdonwImageView;
	@InjectView(R.id.btn_wonderful)
	RelativeLayout mBtnWonder;
	@InjectView(R.id.view_publish)
	RelativeLayout mPublishView;
	@InjectView(R.id.btn_tasklist)
	RelativeLayout mBtnTaskList;
	@InjectView(R.id.img_publish_arrow0)
	ImageView mPublishArrow0;
	@InjectView(R.id.cbx_publish_rule_txt)
	TextView mPublishRuleTxt;
	@InjectView(R.id.img_play_record)
	RelativeLayout playRecord;
	@InjectView(R.id.img_publish_arrow3)
	ImageView mPublishArrow3;
	@InjectView(R.id.publish_refresh_txt)
	TextView refreshTextView;
	@InjectView(R.id.publish_bottom_layout)
	RelativeLayout bottomLayout;
	@InjectView(R.id.edit_publish_paytype_layout)
	LinearLayout mPublishPaytype;
	@InjectView(R.id.edit_publish_money_layout)
	LinearLayout mPublishMoneyLayout;
	@InjectView(R.id.payafter_txt)
	TextView afterTextView;
	@InjectView(R.id.scroll)
	ScrollView scr;
	@InjectView(R.id.img_publish_arrow1)
	ImageView mPublishArrow1;
	@InjectView(R.id.paybefore_txt)
	TextView beforeTextView;
	@InjectView(R.id.cbx_publish_rule_chc)
	CheckBox mPublishRule;
	@InjectView(R.id.img_play_record_layout)
	FrameLayout layout;
	@InjectView(R.id.txt_time_count)
	TextView textTime;
	@InjectView(R.id.btn_info_frame)
	FrameLayout mBtnInfoFrame;
	@InjectView(R.id.btn_tasklist_frame)
	FrameLayout mBtnTaskListFrame;
	
	/**
	 * Duration passed to SpeechButton's onFinish, cast to int.
	 */
	public int timeCount = 0;

	/**
	 * false means pay-before (sent as "1"), true means pay-after (sent as "2"); the two payment
	 * text views toggle it.
	 */
	private boolean payType = false;
	/**
	 * Read when the 50 s timer message arrives, so the countdown starts only if the user is still
	 * recording; cleared when recording ends.
	 */
	private boolean isRecording = true;
	/**
	 * Start timestamp from SpeechButton; changeState subtracts it from the current time to show
	 * the elapsed seconds.
	 */
	private long starTime;
	private Animation boyHandAnimation;
	// 播放
	private MediaPlayer mediaPlayer;
	private AudioRecordingThread recordingThread;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PUBLISH = 1;
	private static final int STATE_PLAYING_STARTED = 2;
	private static final int STATE_PLAYING_STOPED = 3;
	private int playingState = STATE_PLAYING_STOPED;
	/**
	 * Only STATE_IDLE and STATE_PUBLISH are assigned to this field; they choose which view set
	 * changeState shows and whether touches and releases are acted on.
	 */
	private int state = STATE_IDLE;

	/**
	 * Gate for record(); it is cleared after a recording starts and set again by the stop thread
	 * once conversion finishes.
	 */
	private boolean canStartRecording = true;
	/**
	 * Base path without extension; ".raw" and ".mp3" are appended for the recorder and for
	 * playback and upload.
	 */
	private String fileName = null;
	/**
	 * Starting alpha for the form items before they slide in.
	 */
	private static final float ALPHA = (float) 0.5;
	/**
	 * Duration in ms of each staggered form item animation.
	 */
	private static final int ANIM_DURATION = 300;

	/**
	 * While true, the boy-hand animation restarts itself each time it ends; playback completion
	 * clears it.
	 */
	private Boolean canStart = false;
	private AnimationDrawable playDrawable;
	private SharedPreferences preferences;
	private GestureDetector detector;

	private AnimationDrawable animationDrawable;
	private AnimationDrawable countdownDrawable;

	private ImageView logoAnim;
	/**
	 * Stays false until the first recording, so cleanFile(3) runs before every recording except
	 * the first.
	 */
	private boolean canClean = false;
	private LocationUtils locationUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);

		SPUtils.getBoolean(mContext, "USER_DATA", "my_islogin");
		// Saves the app version under the "setting" preferences.
		getSharedPreferences("setting", MODE_PRIVATE).edit().putString("version", UIUtils.getVersion()).commit();
		
		locationUtils = LocationUtils.newInstance(this);
		locationUtils.doUpdateLocation();
		
		// The theme is chosen before the layout is inflated, so the inflated views take the light
		// or dark styling.
		if (SPUtils.getBoolean(HomeActivity.this, "setting", "readType")) {
			HomeActivity.this.setTheme(R.style.AppThemeDark);
		} else {
			HomeActivity.this.setTheme(R.style.AppThemeLight);
		}
		
		view = LayoutInflater.from(this).inflate(R.layout.activity_home, null);
		setContentView(view);
		
		// Binds the @InjectView fields from the content view; it must follow setContentView, and
		// every field use comes after it.
		ButterKnife.inject(this);

		// When started with a "learn" extra, the learning page opens on top of this screen.
		if (getIntent().hasExtra("learn")) {
			startActivity(new Intent(
					mContext, LearnPageActivity.class));
		}
		// Creates the sound cache folder before the recorder writes its ".raw" and ".mp3" files
		// there.
		File file = new File(FileUtils.SOUND_CACHE);
		if (!file.exists()) {
			file.mkdirs();
		}
		fileName = FileUtils.SOUND_CACHE + "mysound_cache";
		logoAnim = (ImageView) findViewById(R.id.img_anim_logo);
		detector = new GestureDetector(this, this);
		initListeners();
		// 用户没有点击系统设置，默认用户同意系统发送地理位置，首页采集地理位置信息
		if (getSharedPreferences("setting", MODE_PRIVATE).getBoolean("getLocation", true)) {
			initLocation();
		} else {
			MyLog.out("no location");
		}

		// The countdown image's background must be an AnimationDrawable, or this cast throws.
		countdownDrawable = (AnimationDrawable) countdonwImageView.getBackground();

		// Starts the three looping arrow hints on the navigation buttons.
		ImageButton rightarrow = (ImageButton) findViewById(R.id.btn_tasklist_anim);
		AnimationDrawable animationDrawable1 = (AnimationDrawable) rightarrow.getBackground();
		animationDrawable1.start();
		ImageButton lefttarrow = (ImageButton) findViewById(R.id.btn_wonderful_anim);
		AnimationDrawable animationDrawable2 = (AnimationDrawable) lefttarrow.getBackground();
		animationDrawable2.start();
		ImageButton toparrow = (ImageButton) findViewById(R.id.btn_info_anim);
		AnimationDrawable animationDrawable3 = (AnimationDrawable) toparrow.getBackground();
		animationDrawable3.start();
		// Runs one start and stop cycle at launch: recorderUtil is created and canClean becomes
		// true, and stopThread then holds a conversion that the next record() waits for.
		record();
		recordStop();
	}

	// 更新推送token
	private void updatePushToken() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("userToken", SPUtils.getString(this, "USER_DATA", "my_push_token"));
		requestParams.put("userId", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
		MyHttp.newInstance(mContext).post(MyHttp.UPDATE_PUSHTOKEN, requestParams,
				new MyJsonHandler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Login is checked on every resume, so a login made in another screen shows the real
		// record button when the user returns.
		if (SPUtils.getBoolean(this, "USER_DATA", "my_islogin")) {
			mImgRecord.setVisibility(View.VISIBLE);
			mImgRecord_nologin.setVisibility(View.GONE);
			mImgRecord.setOnRecordListener(new SpeechButton.OnRecordListener() {

				@Override
				public void onStart(long starTime) {
					HomeActivity.this.starTime = starTime;
					record();
					isRecording = true;
					
					// Set after record() has cleared it, so a later record() call is not blocked.
					canStartRecording = true;
					animationDrawable = (AnimationDrawable) logoAnim.getBackground();
					animationDrawable.stop();
					animationDrawable.start();
					handler.removeMessages(TIMERTASK_TAG);
					// Any earlier timer is cancelled first. After 50,000 ms handleMessage shows
					// the countdown and schedules the forced stop 10 s later.
					handler.sendEmptyMessageDelayed(TIMERTASK_TAG, 50 * 1000);
				}

				@Override
				public void onFinish(long timeCount) {
					// Releases are ignored while the publish form is showing.
					if(state==STATE_IDLE){
							HomeActivity.this.timeCount = (int) timeCount;
							recordStop();
							isRecording = false;
							if (countdonwImageView.getVisibility() == View.VISIBLE) {
								countdonwImageView.setVisibility(View.INVISIBLE);
							}
							if (countdownDrawable.isRunning()) {
								/* 倒计时结束，停止动画 */
								countdownDrawable.stop();
								countdownDrawable.selectDrawable(0);
							}
							animationDrawable.stop();
							animationDrawable.selectDrawable(0);
							// A duration of 2 or less keeps the idle view, while 3 or more opens
							// the form. The pending timer is removed, and a pending 111 message
							// then finds the countdown hidden and does nothing.
							if (state == STATE_IDLE && timeCount > 2) {
								state = STATE_PUBLISH;
								changeState();
								handler.removeMessages(TIMERTASK_TAG);
							}
					}
				}
			});
		} else {
			mImgRecord.setVisibility(View.GONE);
			mImgRecord_nologin.setVisibility(View.VISIBLE);
			mImgRecord_nologin.setOnClickListener(this);
		}
	}

	/**
	 * Time of the last idle back press; starting at 0 means the first press always shows the
	 * toast.
	 */
	private long exitTime = 0;// 定义一个变量,来标识是否退出

	private void initListeners() {
		mBtnFinish.setOnClickListener(this);
		mBtnInfo.setOnClickListener(this);
		mBtnTaskList.setOnClickListener(this);
		mBtnWonder.setOnClickListener(this);
		playRecord.setOnClickListener(this);
		mPublishMoneyLayout.setOnClickListener(this);
		refreshTextView.setOnClickListener(this);
		totopTextView.setOnClickListener(this);
		beforeTextView.setOnClickListener(this);
		afterTextView.setOnClickListener(this);
		mPublishRuleTxt.setOnClickListener(this);
		mPublishSubmit.setOnClickListener(this);

		// Returning true consumes touches that reach the ScrollView itself, so the user cannot
		// drag-scroll it.
		scr.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Message id for the 50 s timer; 111 is the forced-stop message that follows it.
	 */
	private static final int TIMERTASK_TAG = 0x999;

	/**
	 * Shows the elapsed seconds, for example " 12\"" when starTime was 12 s ago, then swaps the
	 * visible views; each entry into the publish form replays the show animation.
	 */
	private void changeState() {
		textTime.setText(" " + (System.currentTimeMillis() - starTime) / 1000 + "\"");
		if (state == STATE_IDLE) {
			scr.setVisibility(View.GONE);
			mMainView.setVisibility(View.VISIBLE);
			mPublishView.setVisibility(View.GONE);
			mBtnInfoFrame.setVisibility(View.VISIBLE);
			mBtnInfo.setVisibility(View.VISIBLE);
			mBtnTaskList.setVisibility(View.VISIBLE);
			mBtnTaskListFrame.setVisibility(View.VISIBLE);
			mBtnWonder.setVisibility(View.VISIBLE);
			mBtnWonderFrame.setVisibility(View.VISIBLE);
			mBtnFinish.setVisibility(View.GONE);
		} else {
			scr.setVisibility(View.VISIBLE);
			mPublishView.setVisibility(View.VISIBLE);
			mMainView.setVisibility(View.GONE);
			mBtnInfo.setVisibility(View.GONE);
			mBtnInfoFrame.setVisibility(View.GONE);
			mBtnTaskList.setVisibility(View.GONE);
			mBtnTaskListFrame.setVisibility(View.GONE);
			mBtnWonder.setVisibility(View.GONE);
			mBtnWonderFrame.setVisibility(View.GONE);
			mBtnFinish.setVisibility(View.VISIBLE);
			runShowAnimation();
		}
	}

	/**
	 * Each form item is placed one screen height below its slot, half transparent, and arrows are
	 * squashed to zero height. Then the logo shrinks to 0.4 while rising 25 px, and the play area
	 * grows from half size, half a screen down, to full size. The boy appears after 1 s, and form
	 * items follow 100 ms apart from 1100 ms to 1900 ms.
	 */
	private void runShowAnimation() {
		mPublishTitle.setTranslationY(UIUtils.getScreenHeight(HomeActivity.this)); // 标题
		mPublishTitle.setAlpha(ALPHA);
		mPublishArrow0.setTranslationY(UIUtils.getScreenHeight(HomeActivity.this)); // 标题上面的箭头
		mPublishArrow0.setAlpha(ALPHA);
		mPublishArrow0.setScaleY(0);
		mPublishArrow1.setTranslationY(UIUtils.getScreenHeight(HomeActivity.this)); // 标题下面的箭头
		mPublishArrow1.setAlpha(ALPHA);
		mPublishArrow1.setScaleY(0);
		mPublishMoneyLayout.setTranslationY(UIUtils.getScreenHeight(HomeActivity.this)); // 悬赏
		mPublishMoneyLayout.setAlpha(ALPHA);
		mPublishArrow2.setTranslationY(UIUtils.getScreenHeight(HomeActivity.this)); // 悬赏下面的箭头
		mPublishArrow2.setScaleY(0);
		mPublishArrow2.setAlpha(ALPHA);
		mPublishPaytype.setTranslationY(UIUtils.getScreenHeight(HomeActivity.this)); // 支付方式
		mPublishPaytype.setAlpha(ALPHA);
		mPublishArrow3.setTranslationY(UIUtils.getScreenHeight(HomeActivity.this)); // 支付方式下面的箭头
		mPublishArrow3.setScaleY(0);
		mPublishArrow3.setAlpha(ALPHA);
		mPublishRuleLinear.setTranslationY(UIUtils.getScreenHeight(HomeActivity.this)); // 发布规则
		mPublishRuleLinear.setAlpha(ALPHA);
		mPublishSubmit.setTranslationY(UIUtils.getScreenHeight(HomeActivity.this)); // 发布按钮
		mPublishSubmit.setAlpha(ALPHA);
		layout.setTranslationY((float) (UIUtils.getScreenHeight(HomeActivity.this) / 2.0));
		bottomLayout.setTranslationY(UIUtils.getScreenHeight(HomeActivity.this));
		layout.setScaleX((float) 0.5);
		layout.setScaleY((float) 0.5);
		mPublishLogo.setScaleX(1);
		mPublishLogo.setScaleY(1);
		mPublishLogo.setTranslationY(0);
		boyHead.setTranslationY(20);
		boyHead.setAlpha(0);
		boyhand.setTranslationY(20);
		boyhand.setAlpha(0);

		mPublishLogo.animate().alpha(1).translationY(-25).scaleX((float) 0.4).scaleY((float) 0.4).setDuration(1000);
		layout.animate().alpha(1).translationY(-55).scaleX(1).scaleY(1).setDuration(1000);
		boyHead.animate().alpha(1).setStartDelay(1000).translationY(0).setDuration(500);// 动画开始过后1s出现，运行时间500ms
		boyhand.animate().alpha(1).setStartDelay(1000).translationY(0).setDuration(500);// 动画开始过后1s出现，运行时间500ms
		// 其余控件每隔100ms依次出现，运行时间300ms
		mPublishArrow0.animate().alpha(1).setStartDelay(1100).translationY(-52).scaleY(1).setDuration(ANIM_DURATION);
		mPublishTitle.animate().alpha(1).setStartDelay(1200).translationY(-49).setDuration(ANIM_DURATION);
		mPublishArrow1.animate().alpha(1).setStartDelay(1300).translationY(-49).scaleY(1).setDuration(ANIM_DURATION);
		mPublishMoneyLayout.animate().alpha(1).setStartDelay(1400).translationY(-49).setDuration(ANIM_DURATION);
		mPublishArrow2.animate().alpha(1).setStartDelay(1500).translationY(-49).scaleY(1).setDuration(ANIM_DURATION);
		mPublishPaytype.animate().alpha(1).setStartDelay(1600).translationY(-49).setDuration(ANIM_DURATION);
		mPublishArrow3.animate().alpha(1).setStartDelay(1700).translationY(-49).scaleY(1).setDuration(ANIM_DURATION);
		mPublishRuleLinear.animate().alpha(1).setStartDelay(1800).translationY(-49).setDuration(ANIM_DURATION);
		mPublishSubmit.animate().alpha(1).setStartDelay(1900).translationY(-49).setDuration(ANIM_DURATION);
		bottomLayout.animate().translationY(0).setDuration(ANIM_DURATION);
	}

	@Override
	public void onBackPressed() {
		if (state == STATE_PUBLISH) {
			state = STATE_IDLE;
			changeState();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Idle back presses go to exit() and skip the default key handling.
		if ((state == STATE_IDLE) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 再按一次退出程序
	public void exit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			locationUtils.cancleUpdateLocation();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			if (state == STATE_PUBLISH) {
				state = STATE_IDLE;
				changeState();
			}
			break;
		case R.id.btn_info:
			SharedPreferences prefs = getSharedPreferences("USER_DATA", MODE_PRIVATE);
			boolean isLogin = prefs.getBoolean("my_islogin", false);
			if (isLogin) {
				startActivity(new Intent(this, InformationActivity.class));
				overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
			} else {
				startActivity(new Intent(this, LoginActivity.class));
				overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
			}
			break;
		case R.id.btn_wonderful:
			startActivity(new Intent(this, WonderfulActivity.class));
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case R.id.btn_tasklist:
			startActivity(new Intent(this, TaskListActivity.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		case R.id.btn_mediarecord_nologin:
			Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class).putExtra("logintype", 1));
			break;
		case R.id.img_play_record:
			// Any earlier player is stopped and released before a new one is created, so repeated
			// taps do not leave several players alive.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();

			playRecord();
			// Set before the animation starts so its end listener keeps looping it; from the
			// second run on, a 2000 ms start offset puts a pause between cycles.
			canStart = true;
			boyHandAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_boyhand_set);
			boyHandAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					System.out.println("repeating..........");

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					boyHandAnimation.setStartOffset(2000);
					if (canStart) {
						boyhand.startAnimation(boyHandAnimation);
					}
				}

			});
			boyhand.startAnimation(boyHandAnimation);
			playDrawable = (AnimationDrawable) playRecord.getBackground();
			playDrawable.start();

			// When playback ends, the hand loop and the play frames stop, and the frames reset to
			// the first one.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {
					boyHandAnimation.cancel();
					canStart = false;
					playDrawable.stop();
					playDrawable.selectDrawable(0);
				}
			});
			break;
		case R.id.edit_publish_money_layout:
			// Tapping anywhere on the reward row focuses the money field and opens the soft
			// keyboard.
			if (this.mPublishMoney.requestFocus()) {
				InputMethodManager imm = (InputMethodManager) mPublishMoney.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(mPublishMoney, 0);
			}
			break;
		case R.id.paybefore_txt:
			afterTextView.setTextColor(this.getResources().getColor(R.color.text_grey));
			beforeTextView.setTextColor(this.getResources().getColor(R.color.text_red));
			payType = false;
			break;
		case R.id.payafter_txt:
			afterTextView.setTextColor(this.getResources().getColor(R.color.text_red));
			beforeTextView.setTextColor(this.getResources().getColor(R.color.text_grey));
			payType = true;
			break;
		case R.id.cbx_publish_rule_txt:
			startActivity(new Intent(mContext, RulesActivity.class));
			break;
		case R.id.btn_publish_submit:
			// Checks run in order: rules box ticked, title not blank, then reward neither blank
			// nor exactly "0". Each failure shows a toast and sends nothing.
			if (!mPublishRule.isChecked()) {
				Toast.makeText(mContext, "请阅读并同意《“干啥”平台信息发布规则》!", Toast.LENGTH_SHORT).show();
				break;
			}
			if (mPublishTitle.getText().toString().trim().equals("")) {
				Toast.makeText(mContext, "请输入标题!", Toast.LENGTH_SHORT).show();
				break;
			}
			if (mPublishMoney.getText().toString().trim().equals("")
					|| mPublishMoney.getText().toString().trim().equals("0")) {
				Toast.makeText(mContext, "请输入悬赏S币!", Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog is dismissed in both submitTask callbacks.
			progressDialog.show();
			submitTask();
			break;
		case R.id.publish_refresh_txt:
			if (state == STATE_PUBLISH) {
				state = STATE_IDLE;
				changeState();
			}
			break;
		}
	}

	/**
	 * Builds the request from the form fields and the location values saved under "USER_DATA"; the
	 * token parameter carries the stored user id.
	 */
	private void submitTask() {
		RequestParams params = new RequestParams();
		params.put("taskcount", mPublishTitle.getText().toString().trim());
		params.put("taskReward", mPublishMoney.getText().toString().trim());
		params.put("taskLongitude", SPUtils.getString(this, "USER_DATA", "userLongitude"));
		params.put("taskLatitude", SPUtils.getString(this, "USER_DATA", "userLatitude"));
		// taskpayType 支付方式 1:先付，2:后付
		if (payType == true) {
			params.put("taskpayType", "2");
		} else {
			params.put("taskpayType", "1");
		}
		// 定位的地址
		params.put("taskAddress", SPUtils.getString(this, "USER_DATA", "userAddress"));
		params.put("taskLikeAddress", SPUtils.getString(this, "USER_DATA", "userCity") + ","
				+ SPUtils.getString(this, "USER_DATA", "userdISTRICT"));
		params.put("token", SPUtils.getString(this, "USER_DATA", "my_user_id"));
		File file = new File(fileName + ".mp3");
		// The clip is attached only if the MP3 exists; on FileNotFoundException the trace is
		// printed and the task is still sent without audio.
		if (file.exists()) {
			try {
				params.put("file", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		MyHttp.newInstance(this).post(MyHttp.SUBMIT_TASK, params,
				new MyJsonHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						HomeActivity.this.progressDialog.dismiss();
						try {
							int code = response.getInt("statusCode");
							// Only statusCode 100 clears the form, returns to the idle view and
							// opens the task list; other codes just dismiss the dialog, and a
							// missing field ends in the JSONException catch.
							if (code == 100) {
								Toast.makeText(HomeActivity.this.mContext, "任务提交成功!", Toast.LENGTH_SHORT).show();
								mPublishTitle.setText("");
								mPublishMoney.setText("");
								if (state == STATE_PUBLISH) {
									state = STATE_IDLE;
									changeState();
								}
								Intent intent = new Intent(HomeActivity.this, TaskListActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						HomeActivity.this.progressDialog.dismiss();
					}

				});
	}

	/**
	 * Shared by the UI thread and the stop thread; the stop thread closes it and sets it to null,
	 * so the next record() builds a new one.
	 */
	AudioRecorder2Mp3Util recorderUtil = null;
	private Thread stopThread;

	private void record() {
		// the last clip's conversion still uses recorderUtil and its files
		if (stopThread != null) {
			try {
				// join blocks the calling thread until the last conversion has finished.
				stopThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (canStartRecording) {
			if (recorderUtil == null) {
				recorderUtil = new AudioRecorder2Mp3Util(HomeActivity.this, fileName + ".raw", fileName + ".mp3");
			}
			if (canClean) {
				recorderUtil.cleanFile(3);
			}
			recorderUtil.startRecording();
			canClean = true;
			canStartRecording = false;
		}
	}

	private void recordStop() {
		// Conversion runs off the UI thread; afterwards the recorder is closed and
		// canStartRecording is set again. The thread is kept so record() can join it.
		stopThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (recorderUtil != null) {
					recorderUtil.stopRecordingAndConvertFile();
					recorderUtil.cleanFile(1);
					recorderUtil.close();
					recorderUtil = null;
					canStartRecording = true;
				}
			}
		});
		stopThread.start();
	}

	private void playRecord() {
		// Plays the converted MP3 through the given player.
		RecorderHelper.playRecord(mediaPlayer, fileName + ".mp3");
		playingState = STATE_PLAYING_STARTED;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops and drops any recording thread when the screen leaves the foreground.
		if (recordingThread != null) {
			recordingThread.stopRecording();
			recordingThread = null;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (state == STATE_IDLE) {
			if ((e1.getX() - e2.getX()) > 80 && Math.abs(e1.getY() - e2.getY()) < 80) {
				Intent intent = new Intent(this, TaskListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			} else if ((e2.getX() - e1.getX()) > 80 && Math.abs(e1.getY() - e2.getY()) < 80) {
				Intent intent = new Intent(this, WonderfulActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			} else if ((e2.getY() - e1.getY()) > 80 && Math.abs(e1.getX() - e2.getX()) < 80) {
				SharedPreferences prefs = getSharedPreferences("USER_DATA", MODE_PRIVATE);
				boolean isLogin = prefs.getBoolean("my_islogin", false);
				if (isLogin) {
					startActivity(new Intent(this, InformationActivity.class));
					overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
				} else {
					startActivity(new Intent(this, LoginActivity.class));
					overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
				}
			}
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes to the detector first; if it reports the event handled, the event is
		// turned into ACTION_CANCEL so child views drop that gesture.
		if (detector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Built as a field on the main thread, so its messages run on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				// Acts only if the countdown is still showing, meaning the user has not released
				// yet; it then stops the animations, forces the publish form and stops recording.
				if (countdonwImageView.getVisibility() == View.VISIBLE) {
					countdonwImageView.setVisibility(View.INVISIBLE);
					countdownDrawable.stop();
					countdownDrawable.selectDrawable(0);
					animationDrawable.stop();
					animationDrawable.selectDrawable(0);
					state = STATE_PUBLISH;
					changeState();
					recordStop();
					isRecording = false;
					// 计时结束发布
				}
				break;
			case TIMERTASK_TAG:
				if (isRecording) {
					countdown();
					// The forced stop follows 10,000 ms after the countdown appears.
					handler.sendEmptyMessageDelayed(111, 10 * 1000);
				}
				break;
			default:
				break;
			}
		}
	};

	private void countdown() {
		countdonwImageView.setVisibility(View.VISIBLE);
		/* 开始动画 */
		countdownDrawable.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops location updates when the screen is no longer visible.
		mLocationStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationDestroy();
		// Frees the player left from the last playback.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
}
