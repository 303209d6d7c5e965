/*
 * Hosts a private voice chat between the current user and one other user about one task, and lets
 * the task owner pick or reject that user. Intent extras give the peer and task ids. Stored
 * messages load from the local database, and the peer's profile and the task's sound path come
 * from HTTP posts. Holding the speech button records audio to an mp3 in a per-task cache folder. A
 * worker thread finishes the file and posts to a Handler, which sends it through IMMessageHelper,
 * saves it and appends it to the list. Messages from elsewhere arrive as UPDATE_CHATTING
 * broadcasts.
 */
package com.prirara.application.lazytask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.prirara.application.framework.widget.swipebacklayout.SwipeBackLayout;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.adapter.ChatMessageAdapter;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.base.MyAPPManager;
import com.prirara.application.lazytask.bean.ChattingDataBaseBean;
import com.prirara.application.lazytask.bean.TaskBean;
import com.prirara.application.lazytask.ui.dialog.MyDialog;
import com.prirara.application.lazytask.util.AudioRecorder2Mp3Util;
import com.prirara.application.lazytask.util.FileUtils;
import com.prirara.application.lazytask.util.IM.IMMessageHelper;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.RecorderHelper;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.database.DatabaseHelper;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.prirara.application.lazytask.widget.SpeechButton;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity {
	private SwipeBackLayout mSwipeBackLayout;
	ListView chatList;
	ImageView soundPlay;
	MediaPlayer mediaPlayer;
	SpeechButton speechButton;
	TextView titleTextView;
	ImageButton chooseBtn,excludeBtn;
	ChatMessageAdapter adapter;
	/**
	 * The adapter is built on this same list, so adding to it and then calling
	 * notifyDataSetChanged is how rows show up.
	 */
	List<ChattingDataBaseBean> messages=new ArrayList<ChattingDataBaseBean>();
	private int userId=-1;
	private String userName="",userIcon="",soundUrl="";
	private int taskId=0;;
	private MyDialog choosedialog = MyDialog.newInstance();
	private MyDialog excludeDialog = MyDialog.newInstance();
	private MyDialog confirmDialog = MyDialog.newInstance();
	private boolean canStartRecording = true;
	private String fileName = null;
	AudioRecorder2Mp3Util recorderUtil = null;
	private boolean canClean = false;
	/**
	 * Each dialog carries one of these tags back on its OK button, and onClick switches on them to
	 * pick the action.
	 */
	public static final int TAG_choose=1111,TAG_confirm=2222,TAG_exclude=3333;
	private boolean isRecording=true;
	private TaskBean bean;
	private long timeCount=0;
	DatabaseHelper databaseHelper=new DatabaseHelper(MyAPPManager.getContext());
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId=getIntent().getIntExtra("userId", 0);
		taskId=getIntent().getIntExtra("taskId", 0);
		userName=getIntent().getStringExtra("userName");
		userIcon=getIntent().getStringExtra("userIcon");
		soundUrl=getIntent().getStringExtra("soundUrl");
		// Recordings for each task go under their own folder, created here if it is absent.
		// record() later reuses the field for the full path of each file.
		fileName=FileUtils.SOUND_CACHE+taskId+"/";
		File file=new File(fileName);
		if(!file.exists()){
			file.mkdirs();
		}
		if(getIntent().hasExtra("taskBean"))
		     bean=(TaskBean) getIntent().getSerializableExtra("taskBean");
		// The theme is applied before the layout is inflated, because views inflated earlier would
		// not pick it up.
		if(SPUtils.getBoolean(ChatActivity.this, "setting", "readType")){
			setTheme(R.style.AppThemeDark);
		} else {
			setTheme(R.style.AppThemeLight);
		}
		view = LayoutInflater.from(this).inflate(
				R.layout.activity_chatting, null);
		setContentView(view);
		mediaPlayer=new MediaPlayer();
		// initView must run before initListener, which attaches listeners to the buttons it looks
		// up.
		initView();
		initListener();
		getInfo();
		initData();
		getSoundPath();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is created once and stays registered across pause and resume. Only
		// onDestroy unregisters it and clears the field.
		if(myBcr==null){
			myBcr=new MyBcr();
			registerReceiver(myBcr, new IntentFilter("UPDATE_CHATTING"));
		}
		// While the screen is in front, the peer's id is stored under chatting_other_id. Each of
		// onPause, onStop and onDestroy resets it to "-1".
		this.getSharedPreferences("chatting", MODE_PRIVATE)	
	    .edit().putString("chatting_other_id", userId+"").commit();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.getSharedPreferences("chatting", MODE_PRIVATE)	
		    .edit().putString("chatting_other_id", "-1").commit();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		this.getSharedPreferences("chatting", MODE_PRIVATE)	
		    .edit().putString("chatting_other_id", "-1").commit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
		if(myBcr!=null){
			unregisterReceiver(myBcr);
			myBcr=null;
		}
		this.getSharedPreferences("chatting", MODE_PRIVATE)	
		    .edit().putString("chatting_other_id", "-1").commit();
	}
	
	/**
	 * 控件初始化
	 */
	public void initView() {
		// 滑动返回
		mSwipeBackLayout =getSwipeBackLayout();
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		chatList=(ListView)findViewById(R.id.chatting_list);
		chooseBtn=(ImageButton)findViewById(R.id.choose_btn);
		excludeBtn=(ImageButton)findViewById(R.id.exclude_btn);
		speechButton=(SpeechButton)findViewById(R.id.btn_mediarecord);	
		// When the extra "chosen" is true the choose and exclude buttons are hidden, so neither
		// dialog can be opened.
		if(getIntent().getBooleanExtra("chosen", false)){
			chooseBtn.setVisibility(View.GONE);
			excludeBtn.setVisibility(View.GONE);
		}
		titleTextView=(TextView)findViewById(R.id.chatting_title);
		titleTextView.setText("与"+userName+"私聊中");
		// Pressing the speech button starts a recording, and releasing it stops the recording. The
		// length is saved after recordStop is called, but the Handler reads it on the main thread
		// only after this callback returns, so it sees the new value.
		speechButton.setOnRecordListener(new SpeechButton.OnRecordListener() {
			
			@Override
			public void onStart(long starTime) {
				isRecording=true;
				record();
			}
			
			@Override
			public void onFinish(long timeCount) {
				isRecording=false;
				recordStop(timeCount);
				ChatActivity.this.timeCount=timeCount;
				
			}
		});
		adapter=new ChatMessageAdapter(this, messages);
		chatList.setAdapter(adapter);
	}
	
	public void initData(){
		// The conversation key is myId_peerId_taskId. The send callback builds the same form, so
		// messages saved there load here again.
		String chattingId=SPUtils.getString(mContext, "USER_DATA", "my_user_id")+"_"+userId+"_"+taskId;
		List<ChattingDataBaseBean> list=databaseHelper.GetChattingList(chattingId);
		for(ChattingDataBaseBean bean:list){
			MyLog.e(bean.toString());
			// Each row is inserted at the front, which reverses the database order. Rows a, b, c
			// come out as c, b, a.
			messages.add(0, bean);
		}
		adapter.notifyDataSetChanged();
	}

	public void initListener(){
		findViewById(R.id.btn_finish).setOnClickListener(this);
		findViewById(R.id.chat_task_sound_rela).setOnClickListener(this);
		chooseBtn.setOnClickListener(this);
		excludeBtn.setOnClickListener(this);
	}

	@SuppressWarnings("null")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			finish();
			break;
		case R.id.chat_task_sound_rela:
			// The previous animation image is reset to its idle drawable before the same view is
			// looked up and animated again.
			if(soundPlay!=null){
				soundPlay.setBackgroundResource(R.drawable.anim_item_recorder_play);
				soundPlay=null;
			}
			soundPlay = (ImageButton) findViewById(R.id.chat_task_sound_img);
			soundPlay.setBackgroundResource(R.drawable.anim_item_recorder_play);
			// 获取动画
			final AnimationDrawable drawable = (AnimationDrawable) soundPlay
			.getBackground();
			
			// 播放录音
			RecorderHelper.playOnline(this,soundUrl, drawable, new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					drawable.stop();
					RecorderHelper.release();
				}
			});
			break;
		case R.id.choose_btn:
			choosedialog.show(mContext, "选定"+userName+"为任务接受人？",null, true, TAG_choose,this);
			break;
		case R.id.exclude_btn:
			excludeDialog.show(mContext, "不符合任务要求？", "确认后该用户将从举手列表中删除", true, TAG_exclude,this);
			break;
		case R.id.dialog_ok:
			// The tag is the TAG_ constant the dialog was shown with: choose posts the selection,
			// exclude posts the removal, and confirm opens the task state screen.
			int tag=(Integer) v.getTag();
			switch (tag) {
			case TAG_choose:
				doChoose();
				break;
			case TAG_confirm:
				confirmDialog.dismiss();
				// A "close" broadcast is sent before the task state screen opens and this activity
				// finishes.
				sendBroadcast(new Intent("close"));
				Intent intent=new Intent(ChatActivity.this, TaskStateActivity.class).putExtra("taskID", taskId).
				putExtra("taskBean", bean).putExtra("otherId", userId).putExtra("isMineTask", true);
				startActivity(intent);
				finish();
				break;
			case TAG_exclude:
				
				doExclude();
				break;
			}
		default:
			break;
		}
	}
	
	/**
	 * <p>Title: getInfo</p>
	 * <p>Description: 获取该用户头像昵称</p>
	 */
	private void getInfo(){
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		MyHttp.newInstance(mContext).post(MyHttp.MY_INFO, params,
				new MyJsonHandler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							JSONObject jsonObject=response.getJSONObject("object");
							if (jsonObject.has("userPhoto")) {
								// Without userPhoto the icon becomes the bare server address plus
								// "/". userName and the title are updated from the same response.
								userIcon = MyHttp.SERVERS_ADD + "/"+jsonObject.getString("userPhoto");
							} else {
								userIcon = MyHttp.SERVERS_ADD + "/";
							}
							adapter.setIcon(userIcon);
							userName=jsonObject.getString("userName");
							titleTextView.setText("与"+userName+"私聊中");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The dialog is dismissed after the try block, so it closes even when the
						// JSON is malformed.
						progressDialog.dismiss();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						progressDialog.dismiss();
					}
				});
			
	}
	/**
	 * <p>Title: getSoundPath</p>
	 * <p>Description: 获取任务录音文件路径</p>
	 */
	private void getSoundPath(){
		RequestParams params=new RequestParams();
		params.put("taskId", taskId);
		MyHttp.newInstance(mContext).post(MyHttp.CHAT_GET_SOUND_PATH, params, new MyJsonHandler(mContext){
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					// The sound path is replaced only when statusCode is 100. Otherwise the value
					// from the intent stays.
					if(response.getInt("statusCode")==100){
						soundUrl=response.getJSONObject("object").getString("taskFilePath");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
						
		});
	}
	
	/**
	 * <p>Title: doChoose</p>
	 * <p>Description: 选定接受人</p>
	 */
	private void doChoose(){
		choosedialog.dismiss();
		progressDialog.show();
		RequestParams params=new RequestParams();
		params.put("taskId", taskId);
		// The token sent is the stored my_user_id value.
		params.put("token", SPUtils.getString(mContext,"USER_DATA","my_user_id"));
		params.put("userId", userId);
		MyHttp.newInstance(mContext).post(MyHttp.CHOOSE_HANDUP, params, new MyJsonHandler(mContext){
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				progressDialog.dismiss();
				try {
					if(response.getInt("statusCode")==100){
						// On success the confirm dialog is shown and cannot be cancelled, and its
						// OK leads to the TAG_confirm branch of onClick.
						confirmDialog.show(mContext, "您已选定"+userName+"完成任务\n完成后记得点done确认S币嘉奖哦!", null, false, TAG_confirm, ChatActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progressDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * <p>Title: doExclude</p>
	 * <p>Description: 移除该接受人</p>
	 */
	private void doExclude(){
		excludeDialog.dismiss();
		progressDialog.show();
		RequestParams params=new RequestParams();
		params.put("token", SPUtils.getString(mContext,"USER_DATA","my_user_id"));
		params.put("taskId", taskId);
		params.put("userId", userId);
		// The current sound path goes with the removal request. On statusCode 100 the screen
		// closes.
		params.put("filePath", soundUrl);
		MyHttp.newInstance(mContext).post(MyHttp.EXCLUDE_HANDUP, params, new MyJsonHandler(mContext){
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				progressDialog.dismiss();
				try {
					if(response.getInt("statusCode")==100){
						Toast.makeText(mContext, "操作成功!", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progressDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * New messages are appended at the end, so they land below the reversed history from initData.
	 */
	public void update(ChattingDataBaseBean bean) {
		messages.add(bean);
		adapter.notifyDataSetChanged();
	}

	// 录音
	private void record() {
		// canStartRecording blocks a second start until recordStop's thread clears the recorder
		// and sets it back to true.
		if (canStartRecording) {
			if (null == recorderUtil) {
				// Each recording gets a new base name: the task folder plus the peer id followed
				// by the current milliseconds. For taskId 7, userId 42 and time 1000 this gives
				// SOUND_CACHE + "7/421000", with .raw and .mp3 beside it.
				fileName = FileUtils.SOUND_CACHE+taskId+"/"+userId+System.currentTimeMillis();
				recorderUtil = new AudioRecorder2Mp3Util(ChatActivity.this, fileName
						+ ".raw", fileName + ".mp3");
			}
			// From the second recording on, cleanFile(3) runs on the recorder before recording
			// starts.
			if (canClean) {
				recorderUtil.cleanFile(3);
			}
			recorderUtil.startRecording();

			canClean = true;
			canStartRecording = false;
		}
	}

	// 停止录音
	private void recordStop(final long timeCount) {
		progressDialog.show();
		// Stopping and converting to mp3 runs off the main thread. Setting recorderUtil to null
		// makes the next record() build a new file name.
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				if (null != recorderUtil) {
					recorderUtil.stopRecordingAndConvertFile();
					recorderUtil.cleanFile(1);
					recorderUtil.close();
					recorderUtil = null;
					canStartRecording = true;
					// Only recordings with a timeCount above 2 are sent, through message 819.
					// Shorter ones are dropped and only the progress dialog is closed.
					if (timeCount > 2) {
						handler.sendEmptyMessage(819);	
					} else {
						progressDialog.dismiss();
					}
				}
			}
		});
		thread.start();

	}

	// 发送语音消息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 发送语音信息
			case 819:
				if (null != progressDialog && !progressDialog.isShowing()) {
					progressDialog.show();
				}
				// The mp3 path is read from fileName when the message is handled, and the length
				// from the timeCount field.
				IMMessageHelper.send(timeCount+"", taskId+"", userId+"",
						fileName+".mp3", new ECChatManager.OnSendMessageListener() {
					
					@Override
					public void onSendMessageComplete(ECError error,ECMessage message) {
						MyLog.out("onSendMessageComplete  error ===="+error.errorMsg);
						MyLog.out("onSendMessageComplete  message ===="+message.getTo());
						// Any errorCode other than 200 ends the send with a toast, and nothing is
						// saved.
						if (error.errorCode != 200) {
							progressDialog.dismiss();
							Toast.makeText(ChatActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
							return;
						}
						// Fields 1 to 4 of the semicolon-separated user data give sender, peer,
						// task and length, and field 0 is not read. For "x;5;42;7;3" the key is
						// "5_42_7" and the length is "3". These locals hide the activity fields of
						// the same name.
						String[] ss=message.getUserData().split(";");
						String userId=ss[1];
						String otherId=ss[2];
						String taskId=ss[3];
						String timeCount=ss[4];
						String chattingId=userId+"_"+otherId+"_"+taskId;
						databaseHelper=new DatabaseHelper(MyAPPManager.getContext());
						String urlFile=fileName+".mp3";
						// The row is written to the database first, then a matching bean is
						// appended to the screen.
						long id=databaseHelper.insert(chattingId,taskId, userId, timeCount, urlFile);
						ChattingDataBaseBean bean=new ChattingDataBaseBean();
						bean.setFileUrl(urlFile);
						bean.setTaskId(taskId);
						bean.setTime(System.currentTimeMillis());
						bean.setTimeCount(timeCount);
						bean.setUserId(userId);
						update(bean);
						MyLog.e("database === "+id);
						if (null != progressDialog
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					
					@Override
					public void onProgress(String msgId, int totalByte, int progressByte) {
						MyLog.out("[IMChattingHelper - onProgress] msgId: "+msgId+" , totalByte: "+totalByte+" , progressByte:"+progressByte);
					}
				});
				break;
			}
		}
	};
	private MyBcr myBcr;
	private class MyBcr extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the UPDATE_CHATTING action is handled. Its Serializable "bean" extra is
			// appended through update().
			if(intent.getAction().equals("UPDATE_CHATTING")){
				ChattingDataBaseBean bean=(ChattingDataBaseBean) intent.getSerializableExtra("bean");
				update(bean);
			}
		}
		
	}
	
}
