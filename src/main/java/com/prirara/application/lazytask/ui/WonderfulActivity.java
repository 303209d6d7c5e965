/*
 * Shows a screen with a featured task card, a grid of further tasks and a layer of scrolling
 * bullet comments fed from the server. onResume clears the grid and fetches both data sets.
 * getWonderful posts the page number and hands the JSON to the Handler, which fills the card from
 * the first item and the grid's shared bean list from the rest. getDanmu fetches comment texts
 * into danmuList; the Handler then schedules one Timer task per text, and the last task triggers
 * another getDanmu, so rounds repeat until onPause cancels the timer. The danmaku view is prepared
 * with an empty parser in initDanmu and released on finish, back or destroy.
 */
package com.prirara.application.lazytask.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.RequestParams;
import com.prirara.application.framework.widget.swipebacklayout.SwipeBackLayout;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.adapter.WonderfulGridAdapter;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.base.BaseApplication;
import com.prirara.application.lazytask.bean.TaskBean;
import com.prirara.application.lazytask.util.RecorderHelper;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.SceneAnimation;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.prirara.application.lazytask.widget.BezelImageView;
import com.prirara.application.lazytask.widget.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精彩
 */
public class WonderfulActivity extends BaseActivity {
	MediaPlayer mediaPlayer;
	WonderfulGridAdapter mGridAdapter;
	/**
	 * The same list instance is handed to WonderfulGridAdapter, so the grid sees beans added here
	 * once notifyDataSetChanged is called.
	 */
	List<TaskBean> beans = new ArrayList<TaskBean>();
	/**
	 * Sent as curPage by getWonderful; nothing shown here changes it from 1.
	 */
	int curPage = 1;
	MyGridView myGridView;
	@InjectView(R.id.wondeful_1_content)
	TextView content_1_TextView;
	@InjectView(R.id.wondeful_1_name)
	TextView name_1_TextView;
	@InjectView(R.id.wonderful_linear)
	LinearLayout wonder1Layout;
	@InjectView(R.id.wonderful_1_header)
	BezelImageView header_1_BezelImageView;
	@InjectView(R.id.img_wonderful_logo)
	ImageView logoAnimImageView;
	@InjectView(R.id.wonderful_img_task_audio_view)
	View audio_1_view;
	/**
	 * Holds the icon whose play animation was last started; onClick resets its background before
	 * starting playback again.
	 */
	ImageView audio_1_ImageView;
	@InjectView(R.id.wonderful_1_won_count)
	TextView wonCount_1_TextView;
	@InjectView(R.id.wonderful_1_comment_count)
	TextView commentCount_1_TextView;
	RelativeLayout crownLinearLayout;
	/**
	 * Filled from the first list item's taskFilePath and played when audio_1_view is clicked;
	 * empty until the first response is parsed.
	 */
	String audio_1_url = "";
	private SwipeBackLayout mSwipeBackLayout;
	private IDanmakuView mDanmakuView;
	private DanmakuContext mDanmuContext;
	private BaseDanmakuParser mParser;
	@InjectView(R.id.wonderful_danmu_show_btn)
	ImageButton showButton;
	@InjectView(R.id.wonderful_danmu_rule)
	ImageButton ruleButton;
	/**
	 * Whether the danmaku layer is visible; initViews applies it and the show button flips it.
	 */
	boolean isShown = true;
	/**
	 * Callbacks for SpannedCacheStuffer; both bodies are empty, so no per-danmaku preparation or
	 * cleanup happens.
	 */
	private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

		@Override
		public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
		}

		@Override
		public void releaseResource(BaseDanmaku danmaku) {
		}
	};
	AlertDialog alertDialog;
	/**
	 * Runs the AsyncAddTask instances. A cancelled Timer cannot schedule again, which is why the
	 * 2454 case replaces it with a new one.
	 */
	Timer timer = new Timer();
	/**
	 * Comment texts from the last getDanmu reply, read by the 2454 case and by each AsyncAddTask
	 * to recognise the last item.
	 */
	List<String> danmuList = new ArrayList<String>();
	private static final int DANMU_FINISHED = 39302;
	private static final int JSON_MESSAGE = 39303;
	/**
	 * Created during field initialisation on the main thread, so work posted here from network
	 * callbacks and timer tasks touches views on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2454:// 增加弹幕
				System.out.println("size  ==" + danmuList.size());
				// Drops tasks still pending from an earlier round before scheduling the new list;
				// three texts get delays of 500, 1000 and 1500 ms.
				timer.cancel();
				timer = new Timer();
				for (int i = 0; i < danmuList.size(); i++) {
					String content = danmuList.get(i);
					timer.schedule(new AsyncAddTask(content, i), 500 * (i + 1));
				}
				break;
			case DANMU_FINISHED:
				if (mDanmakuView != null) {
					// Fetches a fresh batch after the last comment of a round has been added;
					// skipped once the view has been released.
					getDanmu();
				}
				break;
			case JSON_MESSAGE: {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					JSONArray array = obj.getJSONArray("list");
					// An empty list hides the featured card instead of filling it.
					if (array.length() != 0) {

						// Without userPhoto the image URL is just the server address followed by a
						// slash.
						if (array.getJSONObject(0).has("userPhoto")) {
							/* 布局设置 */

							ImageLoader
									.getInstance()
									.displayImage(
											MyHttp.SERVERS_ADD + "/"
													+ array.getJSONObject(0)
															.getString(
																	"userPhoto"),
											header_1_BezelImageView,
											BaseApplication.displayImageOptions);

						} else {
							ImageLoader
									.getInstance()
									.displayImage(
											MyHttp.SERVERS_ADD + "/",
											header_1_BezelImageView,
											BaseApplication.displayImageOptions);
						}
						name_1_TextView.setText(array.getJSONObject(0)
								.getString("userName"));
						wonCount_1_TextView.setText(array.getJSONObject(0)
								.getInt("raisehandsNumber") + "");
						commentCount_1_TextView.setText(array.getJSONObject(0)
								.getInt("coumentNumber") + "");
						content_1_TextView.setText(array.getJSONObject(0)
								.getString("taskcount"));
						audio_1_url = array.getJSONObject(0).getString(
								"taskFilePath");
						// Kept for the crown click, which opens this task's detail page.
						first_id = array.getJSONObject(0).getInt("taskId");
						// Items from index 1 on become grid beans; index 0 appears only in the
						// card. Optional keys fall back: userName and userPhoto become empty
						// strings, while taskState and showDate are left unset.
						for (int i = 1; i < array.length(); i++) {
							/* 列表布局设置 */

							JSONObject jsonObject = array.getJSONObject(i);
							TaskBean bean = new TaskBean();
							bean.setTaskID(jsonObject.getInt("taskId"));
							bean.setTaskWonCount(jsonObject
									.getInt("raisehandsNumber"));
							bean.setTaskCommentCount(jsonObject
									.getInt("coumentNumber"));
							bean.setTaskTitle(jsonObject.getString("taskcount"));
							bean.setTaskFileUrl(jsonObject
									.getString("taskFilePath"));
							bean.setTaskMoney(jsonObject.getInt("taskReward"));
							bean.setTaskLatitude(jsonObject
									.getString("taskLatitude"));
							bean.setTaskLongtitude(jsonObject
									.getString("taskLongitude"));
							if (jsonObject.has("taskState"))
								bean.setTaskState(jsonObject.getInt("taskState"));
							bean.setTaskUserID(jsonObject.getInt("taskUserid"));
							if (jsonObject.has("showDate"))
								bean.setTaskTime(jsonObject
										.getString("showDate"));
							if (jsonObject.has("userName"))
								bean.setTaskUserName(jsonObject
										.getString("userName"));
							else
								bean.setTaskUserName("");

							if (jsonObject.has("userPhoto"))
								bean.setTaskUserIconUrl(jsonObject
										.getString("userPhoto"));
							else
								bean.setTaskUserIconUrl("");
							beans.add(bean);
						}
						mGridAdapter.notifyDataSetChanged();
					} else {
						wonder1Layout.setVisibility(View.GONE);
					}
					// The dialog opened in getWonderful is closed after a successful parse here
					// and also in the error branch below.
					progressDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					mGridAdapter.notifyDataSetChanged();
					progressDialog.dismiss();
				}
			}
				break;
			}
		}

	};
	/**
	 * taskId of the featured item; 0 until the first response is parsed.
	 */
	int first_id;
	/**
	 * Adds one comment on the Timer's background thread. The Timer runs tasks one at a time and
	 * each sleeps 500 ms first, so item i appears about 500*(i+2) ms after scheduling, e.g. 1000
	 * ms for the first.
	 */
	class AsyncAddTask extends TimerTask {
		String content;
		int i;

		public AsyncAddTask(String content, int i) {
			this.content = content;
			this.i = i;
		}
		@Override
		public void run() {
			SystemClock.sleep(500);
			// The last index ends the round: cancelling lets this running task finish, then
			// DANMU_FINISHED asks the Handler for the next batch.
			if (i == danmuList.size() - 1) {
				timer.cancel();
				addDanmaku(false, content);
				handler.sendEmptyMessage(DANMU_FINISHED);
			} else {
				addDanmaku(false, content);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 夜间模式
		if (SPUtils.getBoolean(WonderfulActivity.this, "setting", "readType"))
			setTheme(R.style.AppThemeDark);
		else
			setTheme(R.style.AppThemeLight);
		// The theme set just above must precede this inflation for the chosen style to apply. The
		// layout is kept in the view field so initViews can find views that ButterKnife does not
		// inject.
		view = LayoutInflater.from(WonderfulActivity.this).inflate(
				R.layout.activity_wonderful, null);
		setContentView(view);
		// Created before initViews because the grid adapter receives this player; released in
		// onDestroy.
		mediaPlayer = new MediaPlayer();
		// Must follow setContentView so the ids can be found, and precede initViews and
		// initListeners, which use the injected fields.
		ButterKnife.inject(this);
		initViews();
		initListeners();
	}

	private SceneAnimation sceneAnimation;

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the logo frame animation and drops the reference when the screen is stopped.
		if (sceneAnimation != null) {
			sceneAnimation.stop();
			sceneAnimation = null;
		}
	}

	private void initViews() {
		// Frame list for the logo animation: 180 drawable ids counted up from img_03, which
		// requires those frames to have consecutive resource ids.
		int images[] = new int[180];
		for (int i = 0; i < images.length; i++)
			images[i] = R.drawable.img_03 + i;
		if (sceneAnimation == null)
			sceneAnimation = new SceneAnimation(logoAnimImageView, images, 33,
					100);
		myGridView = (MyGridView) view.findViewById(R.id.wonderful_grid);
		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_RIGHT);
		crownLinearLayout = (RelativeLayout) view
				.findViewById(R.id.crown_linear);
		crownLinearLayout.setFocusable(true);
		crownLinearLayout.setFocusableInTouchMode(true);
		crownLinearLayout.requestFocus();
		mGridAdapter = new WonderfulGridAdapter(this, beans, mediaPlayer);
		myGridView.setAdapter(mGridAdapter);
		// initDanmu must run before the visibility branch below, which calls mDanmakuView without
		// a null check.
		initDanmu();
		if (isShown) {
			mDanmakuView.show();
			mDanmakuView.setVisibility(View.VISIBLE);
		} else {
			mDanmakuView.hide();
			mDanmakuView.setVisibility(View.GONE);
		}
	}

	private void initDanmu() {
		// 设置最大显示行数
		HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
		maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 25); // 滚动弹幕最大显示25行
		// 设置是否禁止重叠
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
		overlappingEnablePair.put(5, true);
		// If the layout lacks this id the view is null and the setup below is skipped.
		mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
		mDanmuContext = DanmakuContext.create();
		mDanmuContext
				.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
				.setDuplicateMergingEnabled(false)
				.setScrollSpeedFactor(1.2f)
				.setScaleTextSize(1.2f)
				.setCacheStuffer(new SpannedCacheStuffer(),
						mCacheStufferAdapter) // 图文混排使用SpannedCacheStuffer
				.setMaximumLines(maxLinesPair)
				.preventOverlapping(overlappingEnablePair);
		if (mDanmakuView != null) {
			// A parser with no stream yields an empty set, so every comment shown is added later
			// through addDanmaku.
			mParser = createParser(null);
			mDanmakuView.setCallback(new DrawHandler.Callback() {
				@Override
				public void updateTimer(DanmakuTimer timer) {
				}

				@Override
				public void drawingFinished() {
				}

				@Override
				public void prepared() {
					// Playback starts once the view reports it is prepared.
					mDanmakuView.start();
				}
			});
			mDanmakuView.prepare(mParser, mDanmuContext);
			mDanmakuView.showFPS(false);
			mDanmakuView.enableDanmakuDrawingCache(true);
		}
	}

	/** 添加 弹幕 */
	private void addDanmaku(boolean islive, String content) {
		// the main thread may release and null the field while a timer task is here
		IDanmakuView danmakuView = mDanmakuView;
		// If the factory gives no danmaku, nothing is added.
		BaseDanmaku danmaku = mDanmuContext.mDanmakuFactory
				.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		if (danmaku == null || danmakuView == null) {
			return;
		}
		Random random = new Random();
		// Uses the span-decorated text so [name.png] tags render as images.
		danmaku.text = handler(content);
		danmaku.padding = 20;
		danmaku.priority = 10; // you can set a high priority
		danmaku.isLive = islive;
		// Scheduled 1000 to 5900 ms ahead of the view's clock in 100 ms steps; nextInt giving 12
		// means current time + 2200 ms, which spreads one batch over several seconds.
		danmaku.time = danmakuView.getCurrentTime() + 1000
				+ random.nextInt(50) * 100;
		// Example: density 2.0 and nextInt 4 give 29 * 1.4 = 40.6.
		danmaku.textSize = (25 + (random.nextInt(10)))
				* (mParser.getDisplayer().getDensity() - 0.6f);// (25~34) scaled by density
		int[] colors = { Color.BLACK, Color.BLUE, Color.CYAN, Color.DKGRAY,
				Color.GRAY, Color.GREEN, Color.LTGRAY, Color.MAGENTA,
				Color.RED, Color.YELLOW };
		// One of the ten colors above, chosen with equal chance.
		danmaku.textColor = colors[random.nextInt(colors.length)];
		danmaku.textShadowColor = Color.TRANSPARENT;
		danmakuView.addDanmaku(danmaku);
	}

	private SpannableStringBuilder handler(String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		
		// Matches bracketed tags such as [smile.png]; the name group takes only lowercase a to z
		// and may be empty.
		String regex = "(\\[)([a-z]*)(.png\\])";
		final String DETAG_FIRST = "[";
		final String DETAG_LAST = "]";

		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);

		while (m.find()) {
			String tempText = m.group();
			// Strips the brackets, so [smile.png] becomes smile.png, the asset name under
			// face/png/.
			tempText = tempText.substring(DETAG_FIRST.length(),
					tempText.length() - DETAG_LAST.length());
			try {
				InputStream in = getAssets().open("face/png/" + tempText);
				// The image covers the whole match, brackets included, so the tag text is drawn as
				// the picture.
				sb.setSpan(new ImageSpan(this, BitmapFactory
						.decodeStream(in)),
						m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb;
	}

	private void initListeners() {
		ruleButton.setOnClickListener(this);
		showButton.setOnClickListener(this);
		// All clicks except grid items go to onClick, which switches on the view id.
		findViewById(R.id.btn_finish).setOnClickListener(this);
		crownLinearLayout.setOnClickListener(this);
		audio_1_view.setOnClickListener(this);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the tapped task's detail page with the same extras as the featured card:
				// type 1 and the task id.
				startActivity(new Intent(WonderfulActivity.this,
						TaskDetailActivity.class).putExtra("type", 1).putExtra(
						"taskID", beans.get(position).getTaskID()));
			}
		});

	}

	/**
	 * With no stream, returns a parser that yields an empty set. Otherwise it loads the stream
	 * with the loader registered under TAG_BILI and parses it with BiliDanmukuParser; a load error
	 * is printed and parsing goes on with whatever the loader holds.
	 */
	private BaseDanmakuParser createParser(InputStream stream) {

		if (stream == null) {
			return new BaseDanmakuParser() {

				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}

		ILoader loader = DanmakuLoaderFactory
				.create(DanmakuLoaderFactory.TAG_BILI);

		try {
			loader.load(stream);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		return parser;
	}

	private void initDatas() {
		getDanmu();
	}

	/** 获得弹幕 */
	private void getDanmu() {
		// The token comes from stored user data; the reply is used only when its statusCode is
		// 100.
		RequestParams params = new RequestParams();
		params.put("token", SPUtils.getString(mContext, "USER_DATA",
				"my_user_id"));
		MyHttp.newInstance(mContext).post(
				MyHttp.DANMU, params,
				new MyJsonHandler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The old batch is cleared on any successful reply, so a statusCode other
						// than 100 leaves the list empty and starts no new round.
						danmuList.clear();
						try {
							if (response.getInt("statusCode") == 100) {
								JSONArray array = response.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									if (array.getJSONObject(i) != null) {
										String danmuContent = array
												.getJSONObject(i).getString(
														"taskReviewCount");
										danmuList.add(danmuContent);
									}
								}
								// Hands the batch to the Handler, which schedules it on the Timer.
								handler.sendEmptyMessage(2454);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/* 数据组装 */
	private void getWonderful() {
		// Dismissed in the Handler after parsing, or in onFailure below.
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("curPage", curPage);
		MyHttp.newInstance(this).post(
				MyHttp.WONDERFUL_LIST,
				params, new MyJsonHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Parsing is left to the Handler's JSON_MESSAGE case rather than done in
						// this callback.
						Message message = new Message();
						message.what = JSON_MESSAGE;
						message.obj = response;
						handler.sendMessage(message);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			// Along with sliding the screen away, the danmaku view is released here.
			getSwipeBackLayout().scrollToFinishActivity();
			if (mDanmakuView != null) {
				// dont forget release!
				mDanmakuView.release();
				mDanmakuView = null;
			}
			break;
		case R.id.wonderful_danmu_show_btn:// 隐藏和显示
			// Toggles both the danmaku drawing and the view's visibility, and swaps the button
			// icon to match.
			if (!isShown) {
				mDanmakuView.show();
				mDanmakuView.setVisibility(View.VISIBLE);
				showButton.setImageResource(R.drawable.btn_danmu);
				isShown = true;
			} else {
				mDanmakuView.hide();
				mDanmakuView.setVisibility(View.GONE);
				showButton.setImageResource(R.drawable.btn_danmu_no);
				isShown = false;
			}
			break;
		case R.id.wonderful_danmu_rule:// 说明
			showDialog();
			break;
		case R.id.crown_linear:
			startActivity(new Intent(this, TaskDetailActivity.class).putExtra(
					"type", 1).putExtra("taskID", first_id));
			break;
		case R.id.wonderful_img_task_audio_view:
			// An icon used before has its background reset before the animation is started on the
			// current icon.
			if (audio_1_ImageView != null) {
				audio_1_ImageView
						.setBackgroundResource(R.drawable.anim_item_recorder_play);
				audio_1_ImageView = null;
			}
			audio_1_ImageView = (ImageView) findViewById(R.id.wonderful_img_task_audio);
			audio_1_ImageView
					.setBackgroundResource(R.drawable.anim_item_recorder_play);
			// The background is cast to AnimationDrawable, so anim_item_recorder_play must be an
			// animation-list drawable.
			final AnimationDrawable drawable = (AnimationDrawable) audio_1_ImageView
					.getBackground();
			// When playback completes, the frame animation stops and RecorderHelper releases its
			// player.
			RecorderHelper.playOnline(WonderfulActivity.this, audio_1_url,
					drawable, new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							drawable.stop();
							RecorderHelper.release();
						}
					});
			break;
		}
	}

	public void showDialog() {
		// The dialog is shown before its window gets the custom layout, which replaces the default
		// content and follows the same readType setting as the theme.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		View view = LayoutInflater.from(this).inflate(
				R.layout.danmu_role_dialog, null);
		if (SPUtils.getBoolean(this, "setting", "readType"))
			view.setBackgroundResource(R.drawable.bg_dialog_dark);
		else
			view.setBackgroundResource(R.drawable.bg_dialog_light);
		window.setContentView(view);
		view.findViewById(R.id.danmu_dialog_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling stops pending comment tasks; the next 2454 message creates a new Timer.
		if (timer != null)
			timer.cancel();// 退出定时器
		if (mDanmakuView != null && mDanmakuView.isPrepared()) {
			mDanmakuView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The grid is emptied before refetching, so returning to the screen does not append the
		// same page twice.
		beans.clear();
		mGridAdapter.notifyDataSetChanged();
		if (timer != null)
			timer.cancel();
		initDatas();
		getWonderful();
		// Resumes only a view that is prepared and was paused in onPause.
		if (mDanmakuView != null && mDanmakuView.isPrepared()
				&& mDanmakuView.isPaused()) {
			mDanmakuView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
		// 不在使用时，释放弹幕
		if (mDanmakuView != null) {
			// dont forget release!
			mDanmakuView.release();
			mDanmakuView = null;
		}

	}

	@Override
	public void onBackPressed() {
		// The danmaku view is also released here; onDestroy skips the release once mDanmakuView is
		// null.
		super.onBackPressed(); // 不在使用时，释放弹幕
		if (mDanmakuView != null) {
			// dont forget release!
			mDanmakuView.release();
			mDanmakuView = null;
		}
	}
}
