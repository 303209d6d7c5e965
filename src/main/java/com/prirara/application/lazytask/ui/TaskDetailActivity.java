/*
 * Shows one task's detail screen and the actions on it: report, like, share, comment, hand up with
 * a recorded voice clip, add reward and cancel the task. Every resume rebuilds the comment
 * fragment, which is the voice fragment for the user's own task and the text fragment otherwise,
 * then refetches the task detail and the hand-up list from the server. One onClick switch serves
 * the main layout, a floating copy of the toolbar and the OK button of the confirm dialogs, which
 * it tells apart by their SUBMIT_TAG tag. The floating copy is added as a separate window once
 * scrolling passes the tab bar position measured in onWindowFocusChanged, and it is removed on
 * scroll back and in onPause. A hand-up runs from the SpeechButton callbacks through record, a
 * background conversion in recordStop and a handler message to the upload in handUp, which then
 * reloads the hand-ups.
 */
package com.prirara.application.lazytask.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshMyScrollView;
import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.adapter.FaceGVAdapter;
import com.prirara.application.lazytask.adapter.FaceVPAdapter;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.base.BaseApplication;
import com.prirara.application.lazytask.bean.GridHandupBean;
import com.prirara.application.lazytask.bean.TaskBean;
import com.prirara.application.lazytask.ui.dialog.MyDialog;
import com.prirara.application.lazytask.ui.fragment.TaskCommentFragment;
import com.prirara.application.lazytask.ui.fragment.TaskVoiceCommentFragment;
import com.prirara.application.lazytask.util.AudioRecorder2Mp3Util;
import com.prirara.application.lazytask.util.FileUtils;
import com.prirara.application.lazytask.util.LazyServiceSHA1;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.RecorderHelper;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.prirara.application.lazytask.widget.BezelImageView;
import com.prirara.application.lazytask.widget.SpeechButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all its buttons and as the pull listener of the scroll view; only
 * pull-up is enabled, so onPullUpToRefresh is the refresh entry point.
 */
public class TaskDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<MyScrollView> {
    @InjectView(R.id.task_comment_send)
    ImageView commentSubmit;
    @InjectView(R.id.btn_handup_nologin)
    ImageButton handupImageButton;
    @InjectView(R.id.btn_handup_logined)
    SpeechButton handupSpeechButton;
    @InjectView(R.id.task_detail_scroll)
    PullToRefreshMyScrollView refreshScrollView;
    @InjectView(R.id.txt_task_nickname)
    TextView nickNameTextView;
    @InjectView(R.id.bottom_layout_comment)
    LinearLayout bottomComment;
    @InjectView(R.id.task_comment_edittext)
    EditText commentEditText;
    @InjectView(R.id.task_detail_linear_tap)
    LinearLayout tapLinear;
    @InjectView(R.id.txt_task_title)
    TextView titleTextView;
    @InjectView(R.id.txt_task_money)
    TextView moneyTextView;
    @InjectView(R.id.taskdetail_type_img)
    ImageView typeImageView;
    @InjectView(R.id.task_comment_face)
    ImageView faceImageView;
    @InjectView(R.id.face_linear)
    LinearLayout faceLinearLayout;
    @InjectView(R.id.btn_more)
    ImageButton button;
    @InjectView(R.id.txt_task_pubtime)
    TextView timeTextView;
    @InjectView(R.id.btn_taskdetail_comment)
    ImageButton mBtnComment;
    @InjectView(R.id.bottom_layout_close)
    LinearLayout layoutClose;
    @InjectView(R.id.bottom_layout_hand)
    RelativeLayout layoutHand;
    @InjectView(R.id.task_detail_title)
    RelativeLayout titleLayout;
    @InjectView(R.id.share_layout)
    LinearLayout shareLayout;
    @InjectView(R.id.btn_taskdetail_wonderful)
    ImageButton mBtnWonderful;
    @InjectView(R.id.btn_taskdetail_share)
    ImageButton mBtnShare;
    @InjectView(R.id.mytask_moermoney_img)
    ImageView moreBImageView;

    /**
     * Duplicates of the toolbar controls inside the floating window; they stay null until
     * showSuspend first runs, so every use of them is null-checked.
     */
    LinearLayout shareLayout1;
    ImageButton mBtnWonderful1,mBtnComment1,mBtnShare1;

    /**
     * The two values bottomState can take: in STATE_HANDUP the hand-up or close bar is visible, in
     * STATE_COMMENT the text input bar is.
     */
    private static final int STATE_COMMENT = 0,STATE_HANDUP = 1;//点评状态，举手状态
    private int bottomState = STATE_HANDUP;
    /**
     * One flag shared by the main and the floating share panels, so opening one and then tapping
     * the other's button closes rather than opens.
     */
    private Boolean shareIsShown = false;
    /**
     * Cleared by record and set back only after recordStop's worker thread has converted the file,
     * so a new recording cannot start while the last one is still being converted.
     */
    private boolean canStartRecording = true;//录音任务执行完成可执行第二次录音操作
    private String fileName = null;
    AudioRecorder2Mp3Util recorderUtil = null;
    /**
     * Set after the first recording so later recordings first call cleanFile(3) on the recorder.
     */
    private boolean canClean = false;
    private boolean isRecording = true;//是否正在录音

    /**
     * Each emoji page is a grid of columns by rows cells (6 x 3 = 18), with one cell held for the
     * delete icon, so 17 faces fit on a page.
     */
    private int columns = 6;
    private int rows = 3;
    private List<View> views = new ArrayList<View>();
    /**
     * Set to 1 from the launching intent; in that mode the report button and the hand-up and close
     * bars are hidden.
     */
    int type = 0;
    MediaPlayer mediaPlayer;
    private String taskFileUrl = "";
    /**
     * Server value; 2 means the task was already liked, and both the main and the floating like
     * buttons then start with the liked image.
     */
    private int collectionStatus = 1;

    private int taskID;
    private int taskUserID;
    int taskMoney;

    /**
     * Static, so it is built once with the screen width and sizes taken the first time showSuspend
     * runs and then reused by every later activity instance.
     */
    private static WindowManager.LayoutParams suspendLayoutParams;
    private WindowManager mWindowManager;
    //表情 viewpager
    private ViewPager mViewPager;
    private LinearLayout mDotsLayout;
    private int screenWidth;
    /**
     * Tags the confirm dialogs pass back on their OK button: 22 confirms a report, 33 only closes
     * the report-done notice, 44 confirms task cancellation.
     */
    private static final int SUBMIT_TAG_1 = 22;
    private static final int SUBMIT_TAG_2 = 33;
    private static final int SUBMIT_TAG_3 = 44;

    /**
     * One dialog instance per purpose, so dismissing one in the dialog_ok branch never closes
     * another.
     */
    private MyDialog myDialog1 = MyDialog.newInstance();
    private MyDialog myDialog2 = MyDialog.newInstance();
    private MyDialog myDialog3 = MyDialog.newInstance();//取消任务dialog

    /**
     * Created and registered once in onResume; its null check keeps later resumes from registering
     * a second receiver.
     */
    MyBrc brc;

    private List<String> staticFacesList;

    private BezelImageView mHeader;

    /**
     * Screen-coordinate top and height of the tab bar, captured once in onWindowFocusChanged; the
     * scroll threshold and the floating window height come from them.
     */
    private int buyLayoutTop;
    private int buyLayoutHeight;
    private int myScrollViewTop;
    /**
     * Static and non-null only while the floating toolbar is attached; showSuspend and
     * removeSuspend use its nullness as the attached flag.
     */
    private static View suspendView;
    MyScrollView scrollView;

    TaskCommentFragment commentFragment;
    TaskVoiceCommentFragment voiceCommentFragment;

    ImageView recorderImageView;
    FragmentTransaction fragmentTransaction;

    /**
     * Read again from the intent on every resume; it picks which fragment is built and which
     * fragment receives the detail, hand-up and refresh calls.
     */
    private boolean isMineTask;
    /**
     * Limits the layout measurement in onWindowFocusChanged to the first focus gain after
     * creation; onPause clears it, so positions are not measured again after the screen returns.
     */
    boolean isFirst = true;
    /**
     * Collects the task's fields as getDetail parses them; it is handed to the voice fragment only
     * when this is the user's own task.
     */
    TaskBean bean = new TaskBean();
    String userIcon = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStaticFaces();
        fileName = FileUtils.SOUND_CACHE + "mysound_cache";
        isFirst = true;
        taskID = getIntent().getIntExtra("taskID", 0);
        // The theme is chosen before the layout is inflated below, so the inflated views take the
        // dark or light style from the stored reading setting.
        if (SPUtils.getBoolean(TaskDetailActivity.this, "setting", "readType")) {
            setTheme(R.style.AppThemeDark);
        }else {
            setTheme(R.style.AppThemeLight);
        }

        // hasExtra is checked first because getExtras would be null when the intent carries no
        // extras at all.
        if (getIntent().hasExtra("type")&&getIntent().getExtras().getInt("type") == 1){
            type = 1;
        }

        // The inflated root is kept in view because initViews later searches it for the top
        // layout.
        view = LayoutInflater.from(TaskDetailActivity.this).inflate(R.layout.activity_taskdetail, null);
        setContentView(view);
        mediaPlayer = new MediaPlayer();
        // Must follow setContentView: injection looks the fields up in the set layout, and
        // initListeners on the next line reads those fields.
        ButterKnife.inject(this);

        initListeners();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes onResume has run at least once, since brc is only created there.
        unregisterReceiver(brc);
    }

    /**
     * Shared by every like animation; the overshoot tension of 4 makes the scale-in pass past full
     * size before settling.
     */
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR  = new AccelerateInterpolator();
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR   = new OvershootInterpolator(4);

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("onPause");
        isFirst = false;
        // The floating toolbar is its own window, so it is removed when the screen pauses;
        // otherwise it would stay over whatever is shown next.
        removeSuspend();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.e("onResume");

        isMineTask = getIntent().getBooleanExtra("isMineTask", false);//判断是否是我的任务
        // Runs on every resume, so the views are reset, the fragments rebuilt and both requests
        // sent again each time the user comes back.
        initViews();
        getDetail();
        getHandUps(progressDialog);
        // Registered for the "close" action; any broadcast with that action finishes this screen
        // through MyBrc.
        if (brc == null) {
            brc = new MyBrc();
            registerReceiver(brc, new IntentFilter("close"));
        }
    }

    private void initViews() {
        button.setVisibility(View.VISIBLE);
        button.setImageResource(R.drawable.rightbar_jubao);
        // Final visibility of the report button: hidden for the user's own task or in type 1 mode,
        // shown otherwise.
        if (isMineTask) {
            button.setVisibility(View.INVISIBLE);
        } else button.setVisibility(View.VISIBLE);
        if (type == 1){
            button.setVisibility(View.INVISIBLE);
        }
        button.setOnClickListener(TaskDetailActivity.this);
        mHeader = (BezelImageView) findViewById(R.id.img_taskdetail_header);

        // Arguments for the new fragment: always the taskID, plus type=1 in the read-only mode for
        // the text comment fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("taskID", taskID);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        MyLog.out("fragmentTransaction ==" + fragmentTransaction.isEmpty());
        // The fragments from the previous resume are detached in the same transaction that adds
        // the new ones, so only the newest instance is attached to the container.
        if (voiceCommentFragment != null) {
            fragmentTransaction.detach(voiceCommentFragment);
        }
        if (commentFragment != null) {
            fragmentTransaction.detach(commentFragment);
        }

        // Own task: the add-reward icon, the cancel bar and the voice comment fragment are used.
        // Others' tasks: the text comment fragment, with the hand-up bar unless type is 1.
        if (isMineTask) {
            moreBImageView.setVisibility(View.VISIBLE);
            voiceCommentFragment = new TaskVoiceCommentFragment();
            fragmentTransaction.add(R.id.task_framelayout_content, voiceCommentFragment);
            // commitAllowingStateLoss lets the commit go through even if the state has already
            // been saved; the transaction still runs later, so the setArguments call after it
            // lands before the fragment is created.
            fragmentTransaction.show(voiceCommentFragment).commitAllowingStateLoss();
            layoutClose.setVisibility(View.VISIBLE);
            voiceCommentFragment.setArguments(bundle);
        } else {
            if (type == 1){
                bundle.putInt("type",1);
                layoutHand.setVisibility(View.INVISIBLE);
                layoutClose.setVisibility(View.INVISIBLE);
            }else {
                layoutHand.setVisibility(View.VISIBLE);
            }
            commentFragment = new TaskCommentFragment();
            commentFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.task_framelayout_content, commentFragment);
            fragmentTransaction.show(commentFragment).commitAllowingStateLoss();
        }
        MyLog.out("fragmentTransaction ==" + fragmentTransaction.isEmpty());

        // Focus is moved to the top layout so the comment EditText does not take focus, and bring
        // up the keyboard, when the screen opens.
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        relativeLayout.setFocusable(true);
        relativeLayout.setFocusableInTouchMode(true);
        relativeLayout.requestFocus();

        refreshScrollView.setOnRefreshListener(this);
        // Only pulling up at the bottom starts a refresh, which loads more comments through
        // onPullUpToRefresh.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        refreshScrollView.setScrollingWhileRefreshingEnabled(false);
        // The inner scroll view is the one that reports scroll offsets for the floating toolbar
        // check below.
        scrollView = refreshScrollView.getRefreshableView();


        //scrollview滚动监听
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The threshold is the tab bar's screen top minus the title bar height, the point
                // where the bar would slide under the title. Example: bar top 900, title height
                // 150, so any scrollY of 750 or more shows the floating copy and anything less
                // removes it. The null checks keep it from being added or removed twice.
                if (scrollY >= (buyLayoutTop - titleLayout.getHeight())) {
                    if (suspendView == null) {
                        showSuspend();
                    }

                } else if (scrollY <= (buyLayoutTop - titleLayout.getHeight())) {
                    if (suspendView != null) {
                        removeSuspend();
                    }
                }
            }
        });

        // The window manager hosts the floating toolbar; the screen width read next becomes that
        // window's width.
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        //初始化窗体大小
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();

        //表情 viewpager
        mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
        // Keeps the dot indicator under the emoji pager in step with the selected page.
        mViewPager.setOnPageChangeListener(new PageChange());
        //小圆点
        mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
        //初始化“表情选择区域”的数据
        InitViewPager();
    }

    private void initListeners() {
        findViewById(R.id.btn_finish).setOnClickListener(TaskDetailActivity.this);
        findViewById(R.id.taskdetail_recorder_play).setOnClickListener(TaskDetailActivity.this);
        findViewById(R.id.btn_weichat_circle).setOnClickListener(TaskDetailActivity.this);
        findViewById(R.id.btn_weichat).setOnClickListener(TaskDetailActivity.this);
        findViewById(R.id.btn_qq).setOnClickListener(TaskDetailActivity.this);
        findViewById(R.id.btn_sina).setOnClickListener(TaskDetailActivity.this);
        faceImageView.setOnClickListener(TaskDetailActivity.this);
        mBtnWonderful.setOnClickListener(TaskDetailActivity.this);
        mBtnComment.setOnClickListener(TaskDetailActivity.this);
        nickNameTextView.setOnClickListener(TaskDetailActivity.this);
        mBtnShare.setOnClickListener(TaskDetailActivity.this);
        moreBImageView.setOnClickListener(TaskDetailActivity.this);
        commentSubmit.setOnClickListener(TaskDetailActivity.this);
        commentEditText.setOnClickListener(TaskDetailActivity.this);

        // Both branches show the same state: the plain hand-up button only, which asks the user to
        // log in. getHandUps later decides whether a logged-in user sees the recording button.
        if (SPUtils.getBoolean(mContext, "USER_DATA", "my_islogin")) {
            handupImageButton.setVisibility(View.VISIBLE);
            handupSpeechButton.setVisibility(View.GONE);
        } else {
            handupSpeechButton.setVisibility(View.GONE);
            handupImageButton.setVisibility(View.VISIBLE);
        }
        handupImageButton.setOnClickListener(TaskDetailActivity.this);
        findViewById(R.id.close_task_imbtn).setOnClickListener(TaskDetailActivity.this);
        /**
         * 录音使用监听
         */
        handupSpeechButton.setOnRecordListener(new SpeechButton.OnRecordListener() {

            // Pressing the SpeechButton starts a recording and releasing it stops it; timeCount
            // from onFinish decides in recordStop whether the clip is uploaded.
            @Override
            public void onStart(long starTime) {
                isRecording = true;
                record();
            }

            @Override
            public void onFinish(long timeCount) {
                isRecording = false;
                recordStop(timeCount);
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Layout positions are only valid once the window has focus and the views are laid out, so
        // the measurement waits for this callback instead of running in onCreate.
        if (hasFocus && isFirst) {
            int[] location = new int[2];
            tapLinear.getLocationOnScreen(location);
            buyLayoutHeight = tapLinear.getHeight();
            // location[1] is the vertical screen coordinate; with the title height it forms the
            // scroll threshold in the scroll listener.
            buyLayoutTop = location[1];

            int[] location1 = new int[2];
            refreshScrollView.getLocationOnScreen(location1);
            myScrollViewTop = refreshScrollView.getHeight();
            myScrollViewTop = location1[1];
            isFirst = false;
        }
    }

    private void getDetail() {
        // Shows the shared progress dialog; both handler branches dismiss it.
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("token", SPUtils.getString(this, "USER_DATA", "my_user_id"));
        params.put("taskID", taskID);
        MyHttp.newInstance(TaskDetailActivity.this).post(MyHttp.GET_TASK_DETAIL, params,
                new MyJsonHandler(TaskDetailActivity.this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        progressDialog.dismiss();
                        try {
                            // All fields come from the "object" member of the response. A missing
                            // field throws JSONException, which skips every later field, so the
                            // screen shows only what was parsed before it.
                            JSONObject jsonObject = response.getJSONObject("object");
                            // Without a userPhoto the loader is given the bare server address, and
                            // the bean's icon URL is set to empty.
                            if (jsonObject.has("userPhoto")) {
                                ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/" + jsonObject.getString("userPhoto"), mHeader, BaseApplication.displayImageOptions);
                                bean.setTaskUserIconUrl(jsonObject.getString("userPhoto"));
                                userIcon = MyHttp.SERVERS_ADD + "/" + jsonObject.getString("userPhoto");
                            } else {
                                ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD, mHeader, BaseApplication.displayImageOptions);
                                bean.setTaskUserIconUrl("");
                            }
                            taskUserID = jsonObject.getInt("taskUserid");
                            bean.setTaskUserID(taskUserID);
                            nickNameTextView.setText(jsonObject.getString("userName"));
                            bean.setTaskUserName(jsonObject.getString("userName"));

                            // taskTime arrives as a string of epoch milliseconds and is shown in
                            // the device's time zone, for example "yyyy-MM-dd HH:mm:ss" as
                            // 2015-06-01 12:00:00.
                            long time = Long.parseLong(jsonObject.getString("taskTime"));
                            Date date = new Date(time);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            timeTextView.setText(df.format(date));
                            titleTextView.setText(jsonObject.getString("taskcount"));
                            bean.setTaskTitle(jsonObject.getString("taskcount"));
                            // taskpayType 1 selects the pay-before badge; any other value gets the
                            // pay-after badge.
                            if (jsonObject.getInt("taskpayType") == 1) {
                                typeImageView.setImageResource(R.drawable.img_paybefore);
                            } else
                                typeImageView.setImageResource(R.drawable.img_payafter);

                            taskMoney = jsonObject.getInt("taskReward");
                            bean.setTaskMoney(taskMoney);
                            moneyTextView.setText(jsonObject.getInt("taskReward") + "");

                            taskFileUrl = jsonObject.getString("taskFilePath");
                            bean.setTaskFileUrl(taskFileUrl);

                            collectionStatus = jsonObject.getInt("collectionStatus");
                            if (collectionStatus == 2)
                                mBtnWonderful.setImageResource(R.drawable.img_task_wonderful);

                            // The voice fragment exists only for the user's own task, since
                            // initViews built it only in that case.
                            if (isMineTask) {
                                voiceCommentFragment.setTaskBean(bean);
                            }
                            // reporType 1 means this user already reported the task, so the report
                            // button is shown as reported and made unclickable.
                            if (jsonObject.getInt("reporType") == 1){
                                button.setClickable(false);
                                button.setImageResource(R.drawable.img_yijubao);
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

    /**
     * 发表评论
     *
     * @param content
     */
    private void commentSubmit(String content) {
        // Posts the trimmed comment text; any emoji stays in it as "[name.png]" placeholder text.
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("taskId", taskID);
        params.put("taskReviewCount", content);
        params.put("token", SPUtils.getString(this, "USER_DATA", "my_user_id"));
        MyHttp.newInstance(this).post(MyHttp.TASK_COMMENT_SUBMIT, params, new MyJsonHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Acts only if the dialog is still showing, and hands the dialog to the fragment's
                // refresh instead of dismissing it here, so the reload of the list runs under the
                // same dialog.
                if(progressDialog.isShowing()) {
                    if (isMineTask) {
                        voiceCommentFragment.commentRefresh(progressDialog);
                    } else {
                        commentFragment.commentRefresh(progressDialog);
                    }
                    commentEditText.setText("");
                    Toast.makeText(mContext, "评论成功!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * 对任务点赞
     */
    private void zan() {
        // Sends only the task id, without the login value the other requests add.
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("taskId", taskID);
        MyHttp.newInstance(mContext).post(MyHttp.TASK_ZAN, params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                try {
                    // statusCode 100 or 101 plays the like animation on the main button and, if
                    // the floating toolbar was ever shown, on its copy too; other codes leave the
                    // buttons unchanged.
                    if (response.getInt("statusCode") == 100 || response.getInt("statusCode") == 101) {
                            startAnimation(mBtnWonderful);
                            if (mBtnWonderful1 != null)
                                startAnimation(mBtnWonderful1);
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

    /**
     * 举报
     */
    private void jubao() {
        // Sends the task id, the task owner's id and the stored login value.
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("taskId", taskID);
        params.put("userId", taskUserID);
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        MyHttp.newInstance(mContext).post(MyHttp.REPORT, params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                try {
                    // On 100 a notice dialog tagged SUBMIT_TAG_2 appears, whose OK only closes it,
                    // and the report button is locked as already reported, as getDetail does for
                    // reporType 1.
                    if (response.getInt("statusCode") == 100) {
                        myDialog2.show(TaskDetailActivity.this, "我们将尽快核实\n反人类违规内容将被删除！", null, false, SUBMIT_TAG_2,
                                TaskDetailActivity.this);
                        button.setClickable(false);
                        button.setImageResource(R.drawable.img_yijubao);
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

    /**
     * The dialog is passed in and may be null; every use is null-checked, and handUp passes its
     * own dialog here so this request's reply closes it.
     */
    private void getHandUps(final ProgressDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        final List<GridHandupBean> beans = new ArrayList<GridHandupBean>();
        RequestParams params = new RequestParams();
        params.put("taskID", taskID);
        MyHttp.newInstance(mContext).post(MyHttp.GET_TASK_HANDUPS, params,
                new MyJsonHandler(mContext) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            // Reads the "list" array into a GridHandupBean list that is handed in
                            // full to whichever comment fragment is active.
                            JSONArray array = response.getJSONArray("list");
                            // With no hand-ups yet, a logged-in user gets the recording button and
                            // a logged-out user the login-prompt button.
                            if (array.length() == 0) {
                                if (SPUtils.getBoolean(mContext, "USER_DATA", "my_islogin")) {
                                    handupImageButton.setVisibility(View.GONE);
                                    handupSpeechButton.setVisibility(View.VISIBLE);
                                } else {
                                    handupImageButton.setVisibility(View.VISIBLE);
                                    handupSpeechButton.setVisibility(View.GONE);
                                }
                            }
                            // Set when any entry's userId equals the stored login value parsed as
                            // an int, meaning the current user has already raised a hand.
                            boolean b = false;
                            for (int i = 0; i < array.length(); i++) {
                                GridHandupBean bean = new GridHandupBean();
                                bean.setId(array.getJSONObject(i).getInt("userId"));
                                MyLog.e("handup id====" + bean.getId());
                                MyLog.e("my id===" + SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
                                // Compares the entry's id with the stored user value read as a
                                // number; the check runs only when the login flag is set.
                                if (SPUtils.getBoolean(mContext, "USER_DATA", "my_islogin")
                                        && array.getJSONObject(i).getInt("userId") == Integer.parseInt(SPUtils.getString(mContext, "USER_DATA", "my_user_id"))) {
                                    b = true;
                                }
                                if (SPUtils.getBoolean(mContext, "USER_DATA", "my_islogin")) {
                                    handupImageButton.setVisibility(View.GONE);
                                    handupSpeechButton.setVisibility(View.VISIBLE);
                                } else {
                                    handupSpeechButton.setVisibility(View.GONE);
                                    handupImageButton.setVisibility(View.VISIBLE);
                                    handupImageButton.setImageResource(R.drawable.img_handup);
                                    handupImageButton.setOnClickListener(TaskDetailActivity.this);
                                }
                                bean.setName(array.getJSONObject(i).getString("username"));
                                if (array.getJSONObject(i).has("userPhoto")) {
                                    bean.setHeaderIcon(array.getJSONObject(i).getString("userPhoto"));
                                } else bean.setHeaderIcon("");

                                if (array.getJSONObject(i).has("filepath"))
                                    bean.setSoundUrl(array.getJSONObject(i).getString("filepath"));
                                else bean.setSoundUrl("");

                                if (array.getJSONObject(i).has("audioTime"))
                                    bean.setTimeCount(array.getJSONObject(i).getString("audioTime"));
                                else bean.setTimeCount("");
                                beans.add(bean);
                            }
                            // An earlier hand-up by this user overrides the per-entry visibility
                            // set in the loop: the grey, unclickable plain button replaces the
                            // recording button, so one user cannot raise a hand twice.
                            if (b) {
                                handupImageButton.setVisibility(View.VISIBLE);
                                handupSpeechButton.setVisibility(View.GONE);
                                handupImageButton.setImageResource(R.drawable.handup_grey);
                                handupImageButton.setClickable(false);
                            }
                            // Always calls the fragment built for this task type in initViews,
                            // after the list is complete.
                            if (isMineTask) {
                                voiceCommentFragment.handupRefresh(beans);
                            } else
                                commentFragment.handUpRefresh(beans);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * time is the clip length taken from the SpeechButton; recordStop sends it here only when it
     * is over 2.
     */
    @SuppressWarnings("deprecation")
    private void handUp(int time) {
       // Shows the dialog only if recordStop has not already shown it.
       if (!progressDialog.isShowing()) progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("token", SPUtils.getString(this, "USER_DATA", "my_user_id"));
        params.put("taskid", taskID);
        params.put("audioTime", time);
        // Uploads the mp3 that recordStop produced from the raw recording at the shared fileName
        // path.
        File file = new File(fileName + ".mp3");
        try {
            // The file part's key is the current time in milliseconds, so each upload uses a new
            // part name.
            params.put(System.currentTimeMillis() + "", file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // On success getHandUps reloads the list under the same dialog, which also swaps the
        // button to its greyed, already-raised state.
        MyHttp.newInstance(this).post(MyHttp.TASK_HANDUP, params, new MyJsonHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                getHandUps(progressDialog);
                Toast.makeText(mContext, "举手成功!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 取消任务
     */
    private void taskCancel() {
        // Sends the task id, the login value and a SHA-1 signature to the per-task cancel URL.
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        params.put("taskId", taskID);

        // The endpoint comes from MyHttp.TASKCANCEL with the task id.
        String url = MyHttp.TASKCANCEL(taskID);

        // The signed string is a fixed prefix, then the task id, then "Vip", then the stored login
        // value, in that order.
        String data = "http://203.0.113.10:8080/LazyService/app/transaction/refundManagement" + (taskID) +
                "Vip" + SPUtils.getString(mContext, "USER_DATA", "my_user_id");
        // The digest goes in the "singer" parameter; a change to any part of data changes it.
        String sha1 = LazyServiceSHA1.SHA1Digest(data);
        params.put("singer", sha1);
        MyLog.e("url====" + url);
        MyLog.e("data===" + data);
        MyLog.e("params ===" + params.toString());
        MyHttp.newInstance(mContext).post(url, params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                try {
                    // Only statusCode 100 closes the screen after a toast; other codes leave it
                    // open with no message.
                    if (response.getInt("statusCode") == 100) {
                        Toast.makeText(mContext, "取消任务成功!", Toast.LENGTH_SHORT).show();
                        finish();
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

    /**
     * Case ids ending in _1 come from the floating toolbar and share the handling of the main
     * buttons. dialog_ok comes from the MyDialog OK button, which carries the SUBMIT_TAG passed to
     * show.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Fetched once for the comment and emoji cases, which hide the soft keyboard.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.btn_finish:
                finish();
                break;
            case R.id.btn_more:
                if (SPUtils.getBoolean(mContext, "USER_DATA", "my_islogin")) {
                    myDialog1.show(TaskDetailActivity.this, "确认举报该任务?", null, true, SUBMIT_TAG_1,
                            TaskDetailActivity.this);
                } else {
                    Toast.makeText(mContext, "请先登录!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(mContext, LoginActivity.class).putExtra("logintype", 1));
                }
                break;
            case R.id.btn_taskdetail_wonderful:
            case R.id.btn_taskdetail_wonderful_1:
                if (SPUtils.getBoolean(mContext, "USER_DATA", "my_islogin")) {
                    zan();
                } else {
                    Toast.makeText(mContext, "请先登录!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(mContext, LoginActivity.class).putExtra("logintype", 1));
                }

                break;

            case R.id.btn_taskdetail_comment_1:
            case R.id.btn_taskdetail_comment:
                imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                faceLinearLayout.setVisibility(View.GONE);
                // Toggles the bottom bar. From STATE_HANDUP it hides the hand-up and close bars,
                // shows the comment input and removes the fragment's header. From STATE_COMMENT it
                // does the reverse, showing the close bar for the user's own task or the hand-up
                // bar otherwise, except in type 1 mode. The comment icon turns red in comment
                // state on both toolbars.
                if (bottomState == STATE_HANDUP) {
                    if (mBtnComment1 != null)
                        mBtnComment1.setImageResource(R.drawable.img_task_comment_red);
                    mBtnComment.setImageResource(R.drawable.img_task_comment_red);
                    if (isMineTask) {
                        voiceCommentFragment.removeHeader();
                    } else commentFragment.removeHeader();
                    if (type == 1){
                        layoutHand.setVisibility(View.INVISIBLE);
                        bottomComment.setVisibility(View.VISIBLE);
                        layoutClose.setVisibility(View.INVISIBLE);
                    }else {
                        layoutHand.setVisibility(View.INVISIBLE);
                        bottomComment.setVisibility(View.VISIBLE);
                        layoutClose.setVisibility(View.INVISIBLE);
                    }
                    bottomState = STATE_COMMENT;
                } else if (bottomState == STATE_COMMENT) {
                    if (mBtnComment1 != null)
                        mBtnComment1.setImageResource(R.drawable.img_task_comment);
                    mBtnComment.setImageResource(R.drawable.img_task_comment);
                    bottomComment.setVisibility(View.INVISIBLE);
                    if (isMineTask) {
                        voiceCommentFragment.addHeader();
                        if (type == 1){
                            layoutClose.setVisibility(View.INVISIBLE);
                        }else {
                            layoutClose.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (type == 1){
                            layoutHand.setVisibility(View.INVISIBLE);
                        }else {
                            layoutHand.setVisibility(View.VISIBLE);
                        }
                        commentFragment.addHeader();
                    }
                    bottomState = STATE_HANDUP;
                }
                break;
            case R.id.btn_taskdetail_share_1:
                faceLinearLayout.setVisibility(View.GONE);
                // The floating toolbar's share panel; it uses the same shareIsShown flag as the
                // main panel.
                if (!shareIsShown) {
                    if (shareLayout1 != null)
                        shareLayout1.setVisibility(View.VISIBLE);
                    shareIsShown = true;
                    if (mBtnShare1 != null)
                        mBtnShare1.setImageResource(R.drawable.img_task_share_red);
                } else {
                    if (shareLayout1 != null)
                        shareLayout1.setVisibility(View.GONE);
                    shareIsShown = false;
                    if (mBtnShare1 != null)
                        mBtnShare1.setImageResource(R.drawable.img_task_share);
                }
                break;
            case R.id.btn_taskdetail_share:
                faceLinearLayout.setVisibility(View.GONE);
                if (!shareIsShown) {
                    shareLayout.setVisibility(View.VISIBLE);
                    shareIsShown = true;
                    mBtnShare.setImageResource(R.drawable.img_task_share_red);
                } else {
                    shareLayout.setVisibility(View.GONE);
                    shareIsShown = false;
                    mBtnShare.setImageResource(R.drawable.img_task_share);
                }
                break;
            // Each share case builds the same content, with the task title and the owner's name as
            // text, a fixed title, a link from MyHttp.SHARE_URL and the app logo, and differs only
            // in the SHARE_MEDIA platform. The result arrives in umShareListener.
            case R.id.btn_weichat_circle:
            case R.id.btn_weichat_circle_1:
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withText(titleTextView.getText().toString() + "\n" + "————" + nickNameTextView.getText().toString())
                        .withTitle("来自「干啥」的消息")
                        .withTargetUrl(MyHttp.SHARE_URL(taskID + ""))
                        .withMedia(new UMImage(mContext, R.drawable.ic_logo_180))
                        .share();
                break;
            case R.id.btn_weichat:
            case R.id.btn_weichat_1:
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .withText(titleTextView.getText().toString() + "\n" + "————" + nickNameTextView.getText().toString())
                        .withTitle("来自「干啥」的消息")
                        .withTargetUrl(MyHttp.SHARE_URL(taskID + ""))
                        .withMedia(new UMImage(mContext, R.drawable.ic_logo_180))
                        .share();
                break;
            case R.id.btn_qq:
            case R.id.btn_qq_1:
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withText(titleTextView.getText().toString() + "\n" + "————" + nickNameTextView.getText().toString())
                        .withTitle("来自「干啥」的消息")
                        .withTargetUrl(MyHttp.SHARE_URL(taskID + ""))
                        .withMedia(new UMImage(mContext, R.drawable.ic_logo_180))
                        .share();
                break;
            case R.id.btn_sina:
            case R.id.btn_sina_1:
                MyLog.e(userIcon);
                new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(umShareListener)
                        .withText(titleTextView.getText().toString() + "  ————" + nickNameTextView.getText().toString())
                        .withTitle("来自「干啥」的消息")
                        .withTargetUrl(MyHttp.SHARE_URL(taskID + ""))
                        .withMedia(new UMImage(mContext, R.drawable.ic_logo_180))
                        .share();
                break;
            // The plain hand-up button only prompts for login. In the greyed state after an
            // earlier hand-up, getHandUps has already made it unclickable.
            case R.id.btn_handup_nologin:
                Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class).putExtra("logintype", 1));
                break;
            case R.id.task_comment_face:
                imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0); //强制隐藏键盘
                // Opens or closes the emoji panel; the keyboard is hidden first so the two do not
                // overlap.
                if (faceLinearLayout.isShown()) {
                    faceLinearLayout.setVisibility(View.GONE);
                } else {
                    //显示
                    faceLinearLayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.task_comment_edittext:
                if (faceLinearLayout != null)
                    faceLinearLayout.setVisibility(View.GONE);
                break;
            case R.id.task_comment_send:
                if (SPUtils.getBoolean(mContext, "USER_DATA", "my_islogin")) {
                    String s = commentEditText.getText().toString().trim();
                    // Checks the trimmed text, so input of only spaces counts as empty and nothing
                    // is sent.
                    if (!s.equals("")) {
                        commentSubmit(s);
                    } else
                        Toast.makeText(this, "评论内容不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "请先登录!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, LoginActivity.class).putExtra("logintype", 1));
                }
                break;
            case R.id.taskdetail_recorder_play:
                // The animated image is reset to its start drawable and looked up again before
                // playback; taskFileUrl is empty until getDetail has filled it.
                if (recorderImageView != null) {
                    recorderImageView.setBackgroundResource(R.drawable.anim_recorder_grey_play);
                    recorderImageView = null;
                }
                recorderImageView = (ImageView) findViewById(R.id.taskdetail_recorder_play_img);
                recorderImageView.setBackgroundResource(R.drawable.anim_recorder_grey_play);
                final AnimationDrawable drawable = (AnimationDrawable) recorderImageView.getBackground();
                // The AnimationDrawable is passed so RecorderHelper can drive it during playback;
                // on completion the animation stops and the player is released.
                RecorderHelper.playOnline(this, taskFileUrl, drawable, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        drawable.stop();
                        RecorderHelper.release();
                    }
                });
                break;
            case R.id.txt_task_nickname:
                startActivity(new Intent(mContext, TAInformationActivity.class).putExtra("userId", taskUserID));
                break;
            case R.id.mytask_moermoney_img:
                startActivity(new Intent(this, AppendActivity.class).putExtra("taskMoney",taskMoney).putExtra("taskID",taskID));
                break;
            // The tag stored on the OK button by MyDialog.show picks the action: report, only
            // close, or cancel the task. The matching dialog is dismissed before its request
            // starts.
            case R.id.dialog_ok:
                int tag = (Integer) v.getTag();
                if (tag == SUBMIT_TAG_1) {
                    myDialog1.dismiss();
                    jubao();
                } else if (tag == SUBMIT_TAG_2) {
                    myDialog2.dismiss();
                }else if (tag == SUBMIT_TAG_3){
                    myDialog3.dismiss();
                    taskCancel();
                }
                break;
            // Cancelling requires confirmation; taskCancel runs only from the dialog_ok branch
            // with SUBMIT_TAG_3.
            case R.id.close_task_imbtn:
                myDialog3.show(TaskDetailActivity.this, "确认取消该任务?", null, true, SUBMIT_TAG_3,TaskDetailActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks from the share library; each only shows a toast, and errors are also printed.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(TaskDetailActivity.this, "   分享成功\n" +
                    "你太明智了！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(TaskDetailActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            t.printStackTrace();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(TaskDetailActivity.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 初始化表情列表staticFacesList
     */
    private void initStaticFaces() {
        // The list is created only if absent; names from assets/face/png are appended in the order
        // getAssets().list returns. A failure leaves the list empty or partial.
        try {
            if (null == staticFacesList) {
                staticFacesList = new ArrayList<String>();
            }
            // Each entry is a bare file name such as "smile.png"; getFace later reopens it under
            // the same folder.
            String[] faces = getAssets().list("face/png");
            //将Assets中的表情名称转为字符串一一添加进staticFacesList
            for (int i = 0; i < faces.length; i++) {
                staticFacesList.add(faces[i]);
            }
            //去掉删除图片
            staticFacesList.remove("xiaochu.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化viewPager
     */
    @SuppressWarnings("deprecation")
    private void InitViewPager() {
        //获取页数
        views.clear();
        // Clears old pages and dots first, since initViews calls this on every resume and would
        // otherwise add duplicates.
        mDotsLayout.removeAllViews();
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));
            mDotsLayout.addView(dotsItem(i));
        }
        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        //设置第一个点选中
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    /**
     * 根据viewpager当前的view id选中对应的小圆点
     */
    class PageChange implements ViewPager.OnPageChangeListener {

        /**
         * Deselects every dot, then selects the one for the new page; the dots are added in page
         * order, so the page index is also the dot's child index.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(position).setSelected(true);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

    }

    /**
     * 生成dots
     */
    private ImageView dotsItem(int position) {
        // Each dot is inflated from its own layout; its id is set to the page index.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        iv.setId(position);
        return iv;
    }

    /**
     * 获取表情的总页数
     */
    private int getPagerCount() {
        // Rounds up the number of full pages of 17 faces. Example: 40 faces gives 40 % 17 = 6, so
        // 40 / 17 + 1 = 3 pages; 34 faces gives 2 pages exactly.
        int count = staticFacesList.size();
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1)
                : count / (columns * rows - 1) + 1;
    }

    /**
     * Builds the grid for one page: up to 17 faces plus the delete icon appended last.
     */
    private View viewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pop_gridview, null);//表情布局
        GridView gridview = (GridView) layout.findViewById(R.id.pop_grid);
        /**
         * 注意此处，为每个gv加载对应的数据
         */
        List<String> subList = new ArrayList<String>();
        // The end index is capped at the list size, so the last page holds the remainder. Example
        // with 40 faces: page 2 takes indices 34 to 40, so 6 faces plus the delete icon.
        subList.addAll(staticFacesList
                .subList(position * (columns * rows - 1),
                        (columns * rows - 1) * (position + 1) > staticFacesList
                                .size() ? staticFacesList.size()
                                : (columns * rows - 1) * (position + 1)));
		/*
		 * 最后一个删除图标
		 */
        subList.add("xiaochu.png");
        // The list is copied into subList so appending the delete icon does not change
        // staticFacesList.
        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);
        // 单击表情执行的操作
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Reads the file name from the cell's second child, which assumes FaceGVAdapter builds
            // each cell as a LinearLayout with a TextView at index 1. The delete icon is
            // recognised by "xiaochu" in that name; anything thrown is caught and printed.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    LinearLayout linearLayout = (LinearLayout) view;
                    TextView textView = (TextView) linearLayout.getChildAt(1);
                    String png = textView.getText().toString();
                    if (!png.contains("xiaochu")) {// 如果不是删除图标
                        insert(getFace(png));
                    } else {
                        delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return gridview;
    }


    /**
     * 向输入框里添加表情
     *
     * @param text
     */
    private void insert(CharSequence text) {
        // Any selected text is removed first, so a face replaces the selection.
        int iCursorStart = Selection.getSelectionStart(
                commentEditText.getText());
        int iCursorEnd = Selection
                .getSelectionEnd(commentEditText.getText());
        if (iCursorStart != iCursorEnd) {

            commentEditText.getText().replace(iCursorStart, iCursorEnd, "");
        }
        // The cursor is read again after the removal, because the replace has moved it.
        int iCursor = Selection
                .getSelectionEnd(commentEditText.getText());


        commentEditText.getText().insert(iCursor, text);
    }

    /**
     * 获取表情的spannableString
     *
     * @param png
     * @return
     */
    private SpannableStringBuilder getFace(String png) {
        // Builds "[name.png]" and covers it with an ImageSpan of the asset bitmap. The field shows
        // the picture while getText still holds the bracketed text, which is what commentSubmit
        // sends and what delete matches. If the asset fails to open, the plain bracketed text is
        // returned without an image.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            /**
             * 输入框显示的是图片，但取到的内容是tempText的值，
             * 所以这里对这个tempText值做特殊处理 格式：[face]，以方便判断当前图片是哪一个
             * */
            String tempText = "[" + png + "]";
            sb.append(tempText);
            InputStream in = getAssets().open("face/png/" + png);
            sb.setSpan(
                    new ImageSpan(this, BitmapFactory
                            .decodeStream(in)),
                    sb.length() - tempText.length(), sb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * 删除图标执行事件 注：如果删除的是图片，那么点击删除按钮后，删除的是tempText 即：删除的是[xxx.png]这样的文本。
     */
    private void delete() {
        // Empty text and a cursor at 0 leave the field unchanged. A selection is deleted as a
        // whole. Otherwise the placeholder just before the cursor is removed whole if there is
        // one, or else a single character.
        if (commentEditText.getText().length() != 0) {
            int iCursorEnd = Selection.getSelectionEnd(commentEditText.getText());
            int iCursorStart = Selection.getSelectionStart(commentEditText.getText());
            if (iCursorEnd > 0) {
                if (iCursorEnd == iCursorStart) {
                    // pngName returns the last placeholder before the cursor, and its length is
                    // how much is cut. Example: "hi[smile.png]" with the cursor at 13 gives
                    // "[smile.png]", so characters 2 to 13 are deleted.
                    if (isDeletePng(iCursorEnd)) {
                        String st = pngName(commentEditText.getText().toString().substring(0, iCursorEnd));
                        commentEditText.getText().delete(
                                iCursorEnd - (st.length()), iCursorEnd);
                    } else {
                        commentEditText.getText().delete(iCursorEnd - 1, iCursorEnd);
                    }
                } else {
                    commentEditText.getText().delete(iCursorStart, iCursorEnd);
                }

            }
        }

    }

    /**
     * 判断即将删除的字符串是否是图片占位字符串tempText
     * 如果是则把它当作一个整体删除
     */
    private boolean isDeletePng(int cursor) {
        // True only when the text just before the cursor is a complete placeholder. When the text
        // has no placeholder, st is empty, the checked string is empty and fails the pattern, so
        // delete removes one character.
        String content = commentEditText.getText().toString()
                .substring(0, cursor);
        String st = pngName(content);
        if (content.length() < st.length()) {
            return false;
        }
        String checkStr = content.substring(content.length() - st.length(),
                content.length());
        // The name part allows only lowercase letters, so a placeholder with digits or capitals in
        // its name is not matched and is deleted one character at a time.
        String regex = "(\\[)([a-z]*)(.png\\])";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(checkStr);
        return m.matches();
    }

    /**
     * Scans the text from the start and keeps the last match, so the result is the placeholder
     * nearest the end of the text, or "" when there is none.
     */
    private String pngName(String content) {
        String regex = "(\\[)([a-z]*)(.png\\])";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        String s = "";
        while (m.find()) {
            String tempText = m.group();
            String png = tempText.substring(0, tempText.length());
            s = png;
        }
        return s;
    }


    /**
     * Plays a 300 ms rotation, then a 300 ms scale-in from 0.2 on both axes; the image switches to
     * the liked drawable as the scale phase starts. Both like buttons use it.
     */
    private void startAnimation(final ImageButton imageButton) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(imageButton, "rotation", 0f, 360f);
        rotationAnim.setDuration(300);
        rotationAnim.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(imageButton, "scaleX", 0.2f, 1f);
        bounceAnimX.setDuration(300);
        bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);
        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(imageButton, "scaleY", 0.2f, 1f);
        bounceAnimY.setDuration(300);
        bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
        bounceAnimY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                imageButton.setImageResource(R.drawable.img_task_wonderful);
            }
        });
        animatorSet.play(rotationAnim);
        // The X and Y scale run together and start only after the rotation ends.
        animatorSet.play(bounceAnimX).with(bounceAnimY).after(rotationAnim);
        animatorSet.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share library, which needs it to finish a share and call
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing while a previous recording is still being converted. The recorder is created on
     * demand with the .raw and .mp3 paths built from fileName, and it is set to null again after
     * each stop.
     */
    private void record() {
        if (canStartRecording) {
            if (recorderUtil == null) {
                recorderUtil = new AudioRecorder2Mp3Util(this, fileName + ".raw", fileName + ".mp3");
            }
            if (canClean) {
                recorderUtil.cleanFile(3);
            }
            recorderUtil.startRecording();
            canClean = true;
            canStartRecording = false;
        }

    }

    /**
     * The conversion to mp3 runs on a worker thread. A clip with a length over 2 is passed to the
     * handler as message 819, so handUp and its network call start on the handler's thread.
     * Shorter clips only close the dialog and are not uploaded.
     */
    private void recordStop(final long timeCount) {
        progressDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (recorderUtil != null) {
                    recorderUtil.stopRecordingAndConvertFile();
                    recorderUtil.cleanFile(1);
                    recorderUtil.close();
                    recorderUtil = null;
                    canStartRecording = true;
                    // timeCount is cast to int for arg1, so a value beyond the int range would
                    // wrap.
                    if (timeCount > 2) {
                        Message message = new Message();
                        message.what = 819;
                        message.arg1 = (int) timeCount;
                        handler.sendMessage(message);
                    } else
                        progressDialog.dismiss();
                }
            }
        });
        thread.start();
    }

    private void showSuspend() {
        if (suspendView==null){
            // The floating layout is inflated only when none is attached; its buttons are looked
            // up again and bound to this activity, and the like state is copied from
            // collectionStatus.
            suspendView = LayoutInflater.from(this).inflate(R.layout.task_detail_top_layout, null);
        }
        shareLayout1 = (LinearLayout) suspendView.findViewById(R.id.share_layout_1);
        mBtnWonderful1 = (ImageButton) suspendView.findViewById(R.id.btn_taskdetail_wonderful_1);
        mBtnWonderful1.setOnClickListener(this);
        if (collectionStatus == 2)
            mBtnWonderful1.setImageResource(R.drawable.img_task_wonderful);
        mBtnComment1 = (ImageButton) suspendView.findViewById(R.id.btn_taskdetail_comment_1);
        mBtnComment1.setOnClickListener(this);
        mBtnShare1 = (ImageButton) suspendView.findViewById(R.id.btn_taskdetail_share_1);
        mBtnShare1.setOnClickListener(this);
        suspendView.findViewById(R.id.btn_weichat_circle_1).setOnClickListener(this);
        suspendView.findViewById(R.id.btn_weichat_1).setOnClickListener(this);
        suspendView.findViewById(R.id.btn_qq_1).setOnClickListener(this);
        suspendView.findViewById(R.id.btn_sina_1).setOnClickListener(this);
        // The window size and offset are fixed the first time this runs: full screen width, the
        // measured tab bar height, placed just below the title bar.
        if (suspendLayoutParams==null) {
            suspendLayoutParams = new WindowManager.LayoutParams();
            suspendLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            suspendLayoutParams.format = PixelFormat.RGBA_8888;
            //不获取焦点，窗口外的触摸交给后面的窗口
            suspendLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            suspendLayoutParams.gravity = Gravity.TOP;
            suspendLayoutParams.width = screenWidth;
            suspendLayoutParams.height = buyLayoutHeight;
            suspendLayoutParams.x = 0;
            suspendLayoutParams.y = titleLayout.getHeight();
            MyLog.out("titleLayout.getHeight()====" + titleLayout.getHeight());
            MyLog.out("buyLayoutHeight====" + buyLayoutHeight);
        }
        // Adds the strip as its own window; the TYPE_PHONE type depends on the app being allowed
        // to show such a window.
        mWindowManager.addView(suspendView, suspendLayoutParams);
    }

    private void removeSuspend() {
        if (suspendView != null) {
            // The field is cleared after removal so that showSuspend inflates and adds a fresh
            // view next time.
            mWindowManager.removeView(suspendView);
            suspendView = null;
        }
    }

    class MyBrc extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with action "close" finishes this screen.
            if (intent.getAction().equals("close")) finish();
        }
    }

    /**
     * Empty because the mode set in initViews never allows pull-down.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
        if (isMineTask) {
            voiceCommentFragment.load();
        } else {
            commentFragment.load();
        }
        // The refresh indicator is closed by a fixed 1500 ms timer through message 546, not by the
        // load finishing.
        handler.sendEmptyMessageDelayed(546, 1500);
    }

    /**
     * Created on the thread that builds the activity, so its messages are handled there: 819
     * uploads a hand-up with arg1 as the clip length, and 546 ends the pull-up refresh.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 819:
                    MyLog.e("timecount===" + msg.arg1);
                    handUp(msg.arg1);
                    break;
                case 546:
                    refreshScrollView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };
}
