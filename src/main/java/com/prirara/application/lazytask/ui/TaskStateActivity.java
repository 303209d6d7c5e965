/*
 * Shows the progress of one task for both of its sides, lets the user confirm that the task is
 * done, play the task's voice recording, and open the chat or evaluation screens. onCreate reads
 * the task id, the ownership flag, the other party's id and an optional TaskBean from the Intent,
 * applies the theme, inflates and injects the views, fills the current user's own slots and wires
 * the clicks. Every onResume calls getData for the status and getDetail for the task details; the
 * status reply fills the other party's slots and, once myConfirm is 1, shows the evaluation panel
 * and calls getEva. isMine decides the columns: the user sits in the poster slots (header and
 * evaluation slot 1) when true, and in the accepter slots (slot 2) otherwise.
 */
package com.prirara.application.lazytask.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.base.BaseApplication;
import com.prirara.application.lazytask.bean.TaskBean;
import com.prirara.application.lazytask.util.RecorderHelper;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.prirara.application.lazytask.widget.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务进度页面,处理任务,及评价.
 */
public class TaskStateActivity extends BaseActivity implements
		OnClickListener {

	// ===========================
	// UI定义
	// ===========================
	@InjectView(R.id.txt_title)
	TextView title;
	@InjectView(R.id.txt_task_state)
	TextView taskState;
	/**
	 * Tapping this row plays the task's recording through the play_record_linear branch of
	 * onClick.
	 */
	@InjectView(R.id.play_record_linear)
	LinearLayout playLinearLayout;
	@InjectView(R.id.task_state_done_linear)
	LinearLayout doneLinearLayout;
	@InjectView(R.id.task_state_eva_linear)
	LinearLayout evaLinearLayout;
	@InjectView(R.id.person_accept_chaticon)
	ImageView acceptChatImageView;
	@InjectView(R.id.person_post_chaticon)
	ImageView postChatImageView;

	/**
	 * The three step images are repainted by getData and taskDone to show the in-progress or
	 * completed state.
	 */
	@InjectView(R.id.task_state_complete)
	ImageView taskComplete;
	@InjectView(R.id.task_state_doing)
	ImageView taskDoing;
	@InjectView(R.id.task_state_choosed)
	ImageView taskChoosed;

	/**
	 * Receives the user's own avatar in init when isMine is false, or the other party's avatar in
	 * getData when isMine is true; postHeader works the other way round.
	 */
	@InjectView(R.id.person_accept_header)
	BezelImageView acceptHeader;
	@InjectView(R.id.person_post_header)
	BezelImageView postHeader;
	
	/**
	 * 需求方评价头像
	 */	
	@InjectView(R.id.task_state_eva_img_1)
	BezelImageView bezelImageView1;
	
	/**
	 * 接单方评价头像
	 */	
	@InjectView(R.id.task_state_eva_img_2)
	BezelImageView bezelImageView2;

	@InjectView(R.id.person_accept_name)
	TextView acceptName;
	@InjectView(R.id.person_post_name)
	TextView postName;
	@InjectView(R.id.task_state_eva_name_1)
	TextView nameTextView1;
	@InjectView(R.id.task_state_eva_name_2)
	TextView nameTextView2;

	@InjectView(R.id.txt_task)
	TextView taskContent;
	@InjectView(R.id.txt_money)
	TextView taskMoney;
	/**
	 * Its image and clickability follow myConfirm: it is grey and unclickable once the user has
	 * confirmed.
	 */
	@InjectView(R.id.task_state_done)
	ImageButton taskDoneBtn;

	/**
	 * The six rating bars receive the integer star counts from getEva; for example a reply value
	 * of 4 shows as 4.0 stars.
	 */
	@InjectView(R.id.task_state_eva_speed_1)
	RatingBar speedBar1;
	@InjectView(R.id.task_state_eva_speed_2)
	RatingBar speedBar2;
	@InjectView(R.id.task_state_eva_pay_1)
	RatingBar payBar1;
	@InjectView(R.id.task_state_eva_pay_2)
	RatingBar payBar2;
	@InjectView(R.id.task_state_eva_attitude_1)
	RatingBar attitudeBar1;
	@InjectView(R.id.task_state_eva_attitude_2)
	RatingBar attitudeBar2;

	@InjectView(R.id.task_state_eva_time_1)
	TextView timeTextView1;
	@InjectView(R.id.task_state_eva_time_2)
	TextView timeTextView2;
	@InjectView(R.id.task_state_eva_txt_1)
	TextView contentView1;
	@InjectView(R.id.task_state_eva_txt_2)
	TextView contentView2;

	// ============================
	// 变量定义
	// ============================
	/**
	 * 声音播放
	 */
	ImageButton playRecord;

	/**
	 * 任务id
	 */
	private int taskId = 0;
	
	/**
	 * 对方id
	 */
	private int otherId = -1;
	
	/**
	 * 是否是我的任务，默认否
	 */
	private boolean isMine = false;
	
	/**
	 * 别人的头像地址
	 */
	private String otherIcon = "";
	
	/**
	 * 别人的昵称
	 */
	private String otherName = "";
	
	/**
	 * 我方是否已确认
	 */
	private int myConfirm = -1;
	
	/**
	 * 对方是否已确认
	 */
	private int otherConfirm = -1;
	
	/**
	 * 选中的任务Bean
	 */
	private TaskBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extra the id stays 0, and that 0 is what every request sends.
		taskId = getIntent().getIntExtra("taskID", 0);
		isMine = getIntent().getBooleanExtra("isMineTask", false);
		// A placeholder only; getData overwrites it with the userId from the server, and onClick
		// sends whichever value is current.
		otherId = getIntent().getIntExtra("otherId", -1);
		// A fresh TaskBean is used when none is passed, so that getDetail's setters and the play
		// button's getTaskFileUrl always have an object to work on.
		if (getIntent().hasExtra("taskBean")) {
			bean = (TaskBean) getIntent().getSerializableExtra("taskBean");
		} else {
			bean = new TaskBean();
		}
		// setTheme runs before the layout is inflated, because views only pick up theme attributes
		// that are set when they are created.
		if (SPUtils.getBoolean(this, "setting", "readType")) {
			this.setTheme(R.style.AppThemeDark);
		} else {
			this.setTheme(R.style.AppThemeLight);
		}
		view = LayoutInflater.from(this).inflate(
				R.layout.activity_task_state, null);
		setContentView(view);
		//InjectView
		ButterKnife.inject(this);
		init();
		initListener();
	}

	@Override
	protected void onResume() {
		// Both requests run again on every return to this screen, so coming back from
		// EvaluationActivity or ChatActivity reloads the status and, through getData, the
		// evaluations. Each request dismisses the shared progressDialog in its own reply, so the
		// dialog can close before the other reply arrives.
		super.onResume();
		getData();
		getDetail();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases RecorderHelper's playback when the screen stops, so a recording does not keep
		// playing in the background.
		RecorderHelper.release();
	}

	/**
	 * UI初始化
	 */
	private void init() {
		// 根据是否是我的任务判断需求方和接单方的显示
		if (isMine) {
			// 需求方信息
			ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/"+
					SPUtils.getString(mContext, "USER_DATA",
							"my_icon_url"), postHeader,
							BaseApplication.displayImageOptions);
			// The user's data comes from the stored USER_DATA entries; the avatar URL is
			// SERVERS_ADD plus "/" plus the stored relative path.
			postName.setText(SPUtils.getString(mContext,
					"USER_DATA", "my_nickname"));
			// 当前用户评价头像
			ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/"+
					SPUtils.getString(mContext, "USER_DATA",
							"my_icon_url"), bezelImageView1,
							BaseApplication.displayImageOptions);
			nameTextView1.setText(SPUtils.getString(mContext,
					"USER_DATA", "my_nickname"));

			// Hides the chat icon on the user's own side, because chat is only opened with the
			// other party.
			postChatImageView.setVisibility(View.INVISIBLE);
		} else {
			// 接单方信息
			ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/"+
					SPUtils.getString(mContext, "USER_DATA",
							"my_icon_url"), acceptHeader,
							BaseApplication.displayImageOptions);
			acceptName.setText(SPUtils.getString(mContext,
					"USER_DATA", "my_nickname"));
			// 当前用户评价头像
			ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/"+
					SPUtils.getString(mContext, "USER_DATA",
							"my_icon_url"), bezelImageView2,
							BaseApplication.displayImageOptions);
			nameTextView2.setText(SPUtils.getString(mContext,
					"USER_DATA", "my_nickname"));

			// The mirror of the isMine branch: here the user is the accepter, so the accepter's
			// chat icon is hidden.
			acceptChatImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取任务详情
	 */
	private void getDetail() {
		// Sends the stored user id as the token and the task id as "taskID". It fills bean and the
		// task text and reward from the reply's "object".
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("token", SPUtils.getString(this, "USER_DATA", "my_user_id"));
		params.put("taskID", taskId);
		MyHttp.newInstance(this).post(
				MyHttp.GET_TASK_DETAIL,
				params, new MyJsonHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						progressDialog.dismiss();
						try {
							JSONObject jsonObject = response.getJSONObject("object");
							bean.setTaskUserID(jsonObject.getInt("taskUserid"));
							bean.setTaskUserName(jsonObject.getString("userName"));
							// taskTime is read as epoch milliseconds, but the date and the
							// formatter are not used by anything that follows.
							long time = Long.parseLong(jsonObject.getString("taskTime"));
							Date date = new Date(time);
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// The task text is taken from "taskcount" and stored as the bean's
							// title.
							bean.setTaskTitle(jsonObject.getString("taskcount"));
							bean.setTaskMoney(jsonObject.getInt("taskReward"));
							// This path is what the play button later passes to
							// RecorderHelper.playOnline, so until this reply arrives playback uses
							// the path of the bean that came from the Intent.
							bean.setTaskFileUrl(jsonObject.getString("taskFilePath"));
							
							taskContent.setText(bean.getTaskTitle());
							// Appending "" turns the int into a String; TextView.setText(int)
							// would treat the number as a string resource id.
							taskMoney.setText(bean.getTaskMoney() + "");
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
	 * 点击事件监听
	 */
	private void initListener() {
		// The title is a fixed string, whatever state the task is in.
		title.setText("任务建立");
		findViewById(R.id.btn_finish).setOnClickListener(this);
		postHeader.setOnClickListener(this);
		acceptHeader.setOnClickListener(this);
		playLinearLayout.setOnClickListener(this);
		taskDoneBtn.setOnClickListener(this);
		// The chat icons get their listener through findViewById with the same ids as the injected
		// fields, so both lead to the same onClick cases.
		findViewById(R.id.person_accept_chaticon).setOnClickListener(this);
		findViewById(R.id.person_post_chaticon).setOnClickListener(this);
	}

	/**
	 * 任务状态
	 */
	private void getData() {
		// Requests the order status with the key "taskId" (getDetail uses "taskID"). Only a
		// statusCode of 100 updates the screen; for any other code the dialog is dismissed and the
		// views stay as they were.
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("taskId", taskId);
		params.put("token",
				SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
		// 获取订单信息
		MyHttp.newInstance(mContext).post(
				MyHttp.TASK_DOING_DETAIL, params,
				new MyJsonHandler(mContext) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						progressDialog.dismiss();
						try {
							if (response.getInt("statusCode") == 100) {
								JSONObject object = response
										.getJSONObject("object");

								// Stores the other party's photo path, name and id in fields,
								// because the chat and evaluation screens later read them from
								// there.
								otherIcon = object.getString("userPhoto");
								otherName = object.getString("userName");
								otherId = object.getInt("userId");
								// Fills the slots opposite to the ones init used: the accepter
								// slots when the task is the user's, the poster slots otherwise.
								if (isMine) {
									ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/"+otherIcon, acceptHeader,
											BaseApplication.displayImageOptions);
									acceptName.setText(otherName);
									// 对方评价头像
									ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/"+otherIcon, bezelImageView2,
											BaseApplication.displayImageOptions);
									nameTextView2.setText(otherName);
								} else {
									ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/"+otherIcon, postHeader,
											BaseApplication.displayImageOptions);
									postName.setText(otherName);
									// 对方评价头像
									ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/"+otherIcon, bezelImageView1,
											BaseApplication.displayImageOptions);
									nameTextView1.setText(otherName);
								}

								// 是否已完成(任务状态)
								myConfirm = response.getInt("threedate");
								otherConfirm = response.getInt("secnedate");
								if (myConfirm == 1) {
									// 已完成
									taskDoneBtn
											.setImageResource(R.drawable.img_done_grey);
									// Made unclickable so that an already confirmed task cannot
									// send TASK_DONE again.
									taskDoneBtn.setClickable(false);

									doneLinearLayout.setVisibility(View.GONE);
									evaLinearLayout
											.setVisibility(View.VISIBLE);

									taskDoing
											.setImageResource(R.drawable.img_task_state_ing_grey);
									taskComplete
											.setImageResource(R.drawable.img_task_complete_red);
									
									// 获取评价
									getEva();
								} else {
									// 未完成
									taskDoing
											.setImageResource(R.drawable.img_task_doing);
									taskComplete
											.setImageResource(R.drawable.img_task_complete);
									taskDoneBtn
											.setImageResource(R.drawable.img_task_done);
									// Set back explicitly, because an earlier reply may have made
									// the button unclickable.
									taskDoneBtn.setClickable(true);
								}
								
								// Only the other party's confirmation is shown in text; the user's
								// own confirmation is shown by the step images.
								if(otherConfirm == 1){
									taskState.setText("对方已确认");
								}else{
									taskState.setText("对方还未确认");
								}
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
	 * Loads both evaluations with no token and no progress dialog. "object" fills slot 1 (the
	 * poster's column) and "object2" fills slot 2 (the accepter's column); a missing key shows
	 * "暂无评价!". The evaluate button, a btn_toeva background plus a click that opens
	 * EvaluationActivity, appears in slot 2 when isMine is true and object2 is missing, and in
	 * slot 1 when isMine is false and object is missing. Otherwise the time view keeps a
	 * transparent background.
	 */
	private void getEva() {
		RequestParams params = new RequestParams();
		params.put("taskId", taskId);
		MyHttp.newInstance(mContext).post(
				MyHttp.TASK_COMMENT, params,
				new MyJsonHandler(mContext) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							if (isMine) {
								if (response.has("object")) {
									//本人评价内容
									contentView1.setText(handler(
													response.getJSONObject(
															"object")
															.getString(
																	"evaluationCount")));

									// evaluationTime is read as epoch milliseconds and formatted
									// in the device's default time zone.
									long time = Long.parseLong(response
											.getJSONObject("object").getString("evaluationTime"));
									Date date = new Date(time);
									SimpleDateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									//本人评论时间
									timeTextView1.setText(df.format(date));
									// The transparent background removes any evaluate-button image
									// from the time view once a real evaluation is shown.
									timeTextView1
											.setBackgroundResource(R.color.transparent);

									//本人评论星星→速度等参数
									speedBar1.setRating(response.getJSONObject(
											"object").getInt(
											"evaluationSpeedStar"));
									attitudeBar1.setRating(response.getJSONObject(
											"object").getInt(
											"evaluationAttitudeStar"));
									payBar1.setRating(response.getJSONObject(
											"object").getInt(
											"evaluationPaymentStar"));
								} else {
									contentView1.setText("暂无评价!");
									timeTextView1
											.setBackgroundResource(R.color.transparent);
									timeTextView1.setText("");
								}
								
								if (response.has("object2")) {
									contentView2.setText(handler(
													response.getJSONObject(
															"object2")
															.getString(
																	"evaluationCount")));

									long time = Long.parseLong(response
											.getJSONObject("object2").getString("evaluationTime"));
									Date date = new Date(time);
									SimpleDateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									timeTextView2.setText(df.format(date));
									timeTextView2
											.setBackgroundResource(R.color.transparent);

									speedBar2.setRating(response.getJSONObject(
											"object2").getInt(
											"evaluationSpeedStar"));
									attitudeBar2.setRating(response.getJSONObject(
											"object2").getInt(
											"evaluationAttitudeStar"));
									payBar2.setRating(response.getJSONObject(
											"object2").getInt(
											"evaluationPaymentStar"));
								} else {
									contentView2.setText("暂无评价!");
									timeTextView2
											.setBackgroundResource(R.drawable.btn_toeva);
									timeTextView2.setText("");
									// Passes the task id, the bean, the other party's name and
									// icon, and isMine. When the user returns, onResume reloads
									// the evaluations.
									timeTextView2.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											startActivity(new Intent(
													TaskStateActivity.this,
													EvaluationActivity.class)
													.putExtra("taskId", taskId)
													.putExtra("taskBean", bean)
													.putExtra("otherName", otherName)
													.putExtra("otherIcon", otherIcon)
													.putExtra("isMine", isMine));
										}
									});
								}
							} else {
								// The mirror case for the accepter: the user's own slot is slot
								// 1's opposite, so the evaluate button sits in slot 1 instead.
								if (response.has("object")) {
									contentView1.setText(handler(
													response.getJSONObject(
															"object")
															.getString(
																	"evaluationCount")));

											long time = Long.parseLong(response
													.getJSONObject("object").getString("evaluationTime"));
									Date date = new Date(time);
									SimpleDateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									timeTextView1.setText(df.format(date));
									timeTextView1
											.setBackgroundResource(R.color.transparent);

									speedBar1.setRating(response.getJSONObject(
											"object").getInt(
											"evaluationSpeedStar"));
									attitudeBar1.setRating(response.getJSONObject(
											"object").getInt(
											"evaluationAttitudeStar"));
									payBar1.setRating(response.getJSONObject(
											"object").getInt(
											"evaluationPaymentStar"));
								} else {
									contentView1.setText("暂无评价!");
									timeTextView1
											.setBackgroundResource(R.drawable.btn_toeva);
									timeTextView1.setText("");
									timeTextView1
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													startActivity(new Intent(
															TaskStateActivity.this,
															EvaluationActivity.class)
															.putExtra("taskId", taskId)
															.putExtra("taskBean", bean)
															.putExtra("otherName", otherName)
															.putExtra("otherIcon", otherIcon)
															.putExtra("isMine", isMine));
												}
											});
								}

								if (response.has("object2")) {
									contentView2.setText(handler(
													response.getJSONObject(
															"object2")
															.getString(
																	"evaluationCount")));

									long time = Long.parseLong(response
											.getJSONObject("object2").getString("evaluationTime"));
									Date date = new Date(time);
									SimpleDateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									timeTextView2.setText(df.format(date));
									timeTextView2
											.setBackgroundResource(R.color.transparent);

									speedBar2.setRating(response.getJSONObject(
											"object2").getInt(
											"evaluationSpeedStar"));
									attitudeBar2.setRating(response.getJSONObject(
											"object2").getInt(
											"evaluationAttitudeStar"));
									payBar2.setRating(response.getJSONObject(
											"object2").getInt(
											"evaluationPaymentStar"));
								} else {
									// Here a missing object2 shows no evaluate button, only the
									// empty text.
									contentView2.setText("暂无评价!");
									timeTextView2.setText("");
									timeTextView2
											.setBackgroundResource(R.color.transparent);
								}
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
					}

				});
	}

	/**
	 * 将评价内容中的 [xxx.png] 替换为表情图片
	 */
	private SpannableStringBuilder handler(String content) {

		// Spans are set on a copy of content, so the match positions taken from content line up
		// with sb.
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		// Matches "[", zero or more lowercase letters, any single character (the dot is not
		// escaped), then "png]". For example, in "hi[smile.png]" the match covers "[smile.png]".
		String regex = "(\\[)([a-z]*)(.png\\])";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String tempText = m.group();
			// Strips the brackets; "[smile.png]" becomes "smile.png", which is then opened at
			// assets face/png/smile.png.
			String png = tempText.substring("[".length(), tempText.length()
					- "]".length());
			try {
				InputStream in = getAssets().open("face/png/" + png);
				// The image span replaces the whole bracketed text, from m.start() to m.end(), so
				// the tag itself is not visible.
				sb.setSpan(
						new ImageSpan(this, BitmapFactory
								.decodeStream(in)),
						m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return sb;
	}

	/**
	 * Posts TASK_DONE with the task id and token. On statusCode 100 it applies the same
	 * confirmed-state UI as getData's myConfirm == 1 branch and then loads the evaluations; any
	 * other code leaves the screen unchanged.
	 */
	private void taskDone() {
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("taskId", taskId);
		params.put("token",
				SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
		MyHttp.newInstance(mContext).post(
				MyHttp.TASK_DONE, params,
				new MyJsonHandler(mContext) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						progressDialog.dismiss();
						try {
							if (response.getInt("statusCode") == 100) {

								Toast.makeText(mContext, "确定成功,请评价",
										Toast.LENGTH_SHORT).show();
								taskDoneBtn
										.setImageResource(R.drawable.img_done_grey);
								// Blocks a second confirmation while this screen stays open; the
								// next getData reply keeps it blocked because myConfirm is then 1.
								taskDoneBtn.setClickable(false);
								doneLinearLayout.setVisibility(View.GONE);
								evaLinearLayout.setVisibility(View.VISIBLE);

								taskDoing
										.setImageResource(R.drawable.img_task_state_ing_grey);
								taskComplete
										.setImageResource(R.drawable.img_task_complete_red);
								
								// 获取评价
								getEva();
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

	/** 点击监听-Switch */
	@Override
	public void onClick(View v) {
		// Both chat icons share one case because each opens chat with the other party, using
		// otherIcon, otherName, otherId and the task id. If getData has not answered yet, these
		// are still the empty strings and the Intent's otherId.
		switch (v.getId()) {
		case R.id.btn_finish:
			finish();
			break;
		// 需求方
		case R.id.person_post_chaticon:
		// 接单方
		case R.id.person_accept_chaticon:
			startActivity(new Intent(this, ChatActivity.class)
					.putExtra("userIcon", otherIcon)
					.putExtra("userName", otherName)
					.putExtra("userId", otherId).putExtra("taskId", taskId).putExtra("chosen", true));
			break;
		case R.id.play_record_linear:

			// Resets the background of the button used last time, so its animation starts again
			// from its first frame.
			if (playRecord != null) {
				playRecord
						.setBackgroundResource(R.drawable.anim_item_recorder_play);
				playRecord = null;
			}
			// Looked up by a fixed id, so the same button is used for every play.
			playRecord = (ImageButton) findViewById(R.id.btn_play_record);

			//ITEM播放
			playRecord.setBackgroundResource(R.drawable.anim_item_recorder_play);
			// The cast works only because anim_item_recorder_play is an animation-list drawable;
			// any other background would fail here.
			final AnimationDrawable drawable = (AnimationDrawable) playRecord
					.getBackground();
			// Passes the recording path from bean, the animation drawable and a completion
			// listener; on completion the animation stops and the shared player is released.
			RecorderHelper.playOnline(this, bean.getTaskFileUrl(),
					drawable, new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							drawable.stop();
							RecorderHelper.release();
						}
					});
			break;
		case R.id.task_state_done:
			// Tapping the button sends the confirmation; after success or a confirmed status the
			// button is unclickable, so this case is no longer reached.
			taskDone();
			break;
		default:
			break;
		}
	}
}
