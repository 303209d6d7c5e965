/*
 * Shows the signed-in user's profile screen: balance, earnings, a warning count, three star
 * ratings, and a tab strip that switches among three fragments inside a pull-to-refresh scroll
 * view. onCreate picks the theme, binds views, wires listeners and adds the first fragment.
 * onResume fetches the profile from the server, registers a receiver for logout and new-message
 * broadcasts, and builds the coin frame animation. While scrolling, the offset is compared with
 * the tab strip position measured in onWindowFocusChanged. Once the strip reaches the header, a
 * copy of it is added as a separate window overlay, which is removed on scrolling back, on a tab
 * switch near the top of the screen, and in onPause. Tab clicks from the in-page strip or the
 * overlay both go through onClick, which keeps index and tag in step with the visible fragment.
 */
package com.prirara.application.lazytask.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshMyScrollView;
import com.loopj.android.http.RequestParams;
import com.prirara.application.framework.widget.swipebacklayout.SwipeBackLayout;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.base.BaseApplication;
import com.prirara.application.lazytask.ui.fragment.MineHandupFragment;
import com.prirara.application.lazytask.ui.fragment.MineMessageFragment;
import com.prirara.application.lazytask.ui.fragment.MineTaskFragment;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.SceneAnimation;
import com.prirara.application.lazytask.util.UIUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.prirara.application.lazytask.widget.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class InformationActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<MyScrollView> {

    /**
     * Swipe-back container from BaseActivity; initViews limits it to the bottom edge.
     */
    private SwipeBackLayout mSwipeBackLayout;

    @InjectView(R.id.info_scrollview)
    PullToRefreshMyScrollView refreshScrollView;

    @InjectView(R.id.txt_info_lazy_balance)
    TextView myMoneyTextView;

    @InjectView(R.id.info_coin_anim)
    ImageView coinImageView;

    @InjectView(R.id.info_head)
    RelativeLayout relativeLayout;

    @InjectView(R.id.txt_info_lazy_earned)
    TextView myEarnedTextView;

    /**
     * Holds all three tab fragments; each is added once, and after that it is only hidden or
     * shown.
     */
    @InjectView(R.id.realtabcontent)
    FrameLayout frameLayout;

    @InjectView(R.id.rb_information_attitude)
    RatingBar attitudeRatingBar;

    @InjectView(R.id.info_warning_text)
    TextView myWarmingTextView;

    @InjectView(R.id.txt_nickname)
    TextView myNameTextView;

    @InjectView(R.id.info_mine_new_count)
    TextView msgCountTextView;

    @InjectView(R.id.txt_phone)
    TextView myPhoneTextView;

    @InjectView(R.id.img_header)
    BezelImageView myIconImageView;

    @InjectView(R.id.rb_information_pay)
    RatingBar payRatingBar;

    @InjectView(R.id.rb_information_speed)
    RatingBar speedRatingBar;

    @InjectView(R.id.info_tab)
    LinearLayout tabLinearLayout;

//    门槛
    private int buyLayoutHeight;
    /**
     * Screen y of the tab strip, with buyLayoutHeight above holding its height. Both are measured
     * in onWindowFocusChanged: buyLayoutTop sets the scroll threshold and buyLayoutHeight sizes
     * the overlay.
     */
    private int buyLayoutTop;

    private WindowManager mWindowManager;
    /**
     * Static, so the overlay view and its layout params are shared by every instance of this
     * activity. A non-null suspendView means the overlay is currently added to the window manager,
     * and removeSuspend keeps that true by nulling it after removal.
     */
    private static View suspendView;
    /**
     * Built on the first showSuspend and reused afterwards, so the width, height and y offset
     * captured then are kept even if the header or strip later change size.
     */
    private static WindowManager.LayoutParams suspendLayoutParams;
    private int screenWidth;


    /**
     * Tab strip inside the overlay. It stays null until the overlay is first shown, which is why
     * onClick checks it before use.
     */
    private LinearLayout topTab;

    /**
     * Screen y of the scroll view, refreshed on every scroll event.
     */
    private int myScrollViewTop;
    private SceneAnimation sceneAnimation;

    private MyBcr myBcr;
    /**
     * Handles the two actions registered in onResume: UNLOGIN closes this screen, and NEW_MESSAGE
     * updates the unread badge.
     */
    private class MyBcr extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("UNLOGIN")){
                InformationActivity.this.finish();
            }
            if (intent.getAction().equals("NEW_MESSAGE")){
                // A missing extra counts as zero. For example, 0 hides the badge, 12 shows "10+",
                // and 3 shows "3".
                int count = intent.getIntExtra("count",0);
                if (count == 0){
                    msgCountTextView.setVisibility(View.GONE);
                }else if (count >= 10){
                    msgCountTextView.setVisibility(View.VISIBLE);
                    msgCountTextView.setText("10+");
                }else {
                    msgCountTextView.setVisibility(View.VISIBLE);
                    msgCountTextView.setText(count+"");
                }
            }
        }
    }

    /***********tab**************/
    MineTaskFragment mineTaskFragment = MineTaskFragment.newInstance();
    MineHandupFragment handupFragment = MineHandupFragment.newInstance();
    MineMessageFragment messageFragment = MineMessageFragment.newInstance();
    /**
     * Array positions are the tab numbers that onClick stores in index and tag, and that
     * myTabFragment receives.
     */
    Fragment[] fragments = {mineTaskFragment,handupFragment,messageFragment};
    /**
     * index is the tab picked by the latest click and tag is the tab currently shown. onClick
     * hides fragments[tag], shows fragments[index], then copies index into tag.
     */
    int index = 0;
    int tag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.e("info onCreate");
        // Resetting isFirst lets the next window focus measure the tab strip again.
        isFirst = true;
        //夜间模式 切换Theme 必须在setContentView()之前执行
        boolean night = SPUtils.getBoolean(this,"setting","readType");
        // When readType in the setting preferences is true, the dark theme is used.
        if (night){
            setTheme(R.style.AppThemeDark);
        }else {
            setTheme(R.style.AppThemeLight);
        }
        // Stored in the inherited view field because initViews looks up children through it.
        view = LayoutInflater.from(this).inflate(R.layout.activity_information, null);
        setContentView(view);
        // Must follow setContentView, since binding searches the activity's content for each id.
        ButterKnife.inject(this);

        initViews();
        initListeners();

        // Adds only the first fragment; the others are added on their first tab click.
        myTabFragment(0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MyLog.e("onresume");
        // Runs on every resume, so returning from another screen reloads the profile.
        getMyInfo();
        // Registered at most once per instance and unregistered in onDestroy, so the receiver
        // stays active from the first resume until destruction, including while the screen is in
        // the background.
        if (myBcr == null) {
            myBcr = new MyBcr();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("UNLOGIN");
            intentFilter.addAction("NEW_MESSAGE");
            registerReceiver(myBcr, intentFilter);
        }
        int[] anims = new int[6] ;
        // Relies on the six frame drawables having consecutive resource ids that start at
        // info_frame_00.
        for (int i = 0; i < 6; i++) {
            //金币动画帧
            anims[i] = R.drawable.info_frame_00 + i;
        }
        // onStop stops and nulls the animation, so each return to the foreground builds a new one.
        if (sceneAnimation == null)
        {sceneAnimation = new SceneAnimation(coinImageView,anims,100,0);}
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("onPause");
        // Once isFirst is false, later focus changes no longer remeasure the tab strip.
        isFirst = false;
        // Removes the overlay window so it does not remain on screen over other activities.
        removeSuspend();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sceneAnimation != null){
            sceneAnimation.stop();
            sceneAnimation = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLog.e("info onDestroy");
        unregisterReceiver(myBcr);
    }

    /**
     * Adds fragments[index] to the container if it is absent, hiding nothing, and commits with
     * commitAllowingStateLoss so the commit does not throw if state was already saved. The
     * parameter shadows the field of the same name, and the field is left unchanged.
     */
    private void myTabFragment(int index) {
        //创建Fragment管理器
        FragmentManager fragmentManager = getSupportFragmentManager();
        //创建Fragment事务器
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //如果Fragment之前没有被添加
        //就添加Fragment
        if(!fragments[index].isAdded()) {

            transaction.add(R.id.realtabcontent, fragments[index]);
        }
        transaction.addToBackStack(null);
        //提交事务
        transaction.commitAllowingStateLoss();
    }

    private void initViews() {
        mSwipeBackLayout = getSwipeBackLayout();
        // Only a swipe from the bottom edge closes the screen.
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_BOTTOM);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.info_linear_3);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();
        refreshScrollView = (PullToRefreshMyScrollView) view.findViewById(R.id.info_scrollview);
        refreshScrollView.setOnRefreshListener(this);
        // Only pull-up refresh is enabled, and onPullUpToRefresh simply ends it after a delay.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        refreshScrollView.setScrollingWhileRefreshingEnabled(false);
        scrollView = refreshScrollView.getRefreshableView();
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int Y) {
                final int[] location = new int[2];
                scrollView.getLocationOnScreen(location);
                myScrollViewTop = location[1];
                // The overlay appears once the scroll offset Y reaches the strip's screen top
                // minus the header height. For example, buyLayoutTop 600 and a header of 150 give
                // a threshold of 450: Y 460 adds the overlay, Y 440 removes it, and Y of exactly
                // 450 takes the first branch and shows it. The suspendView checks stop repeated
                // scroll events from adding or removing the overlay twice.
                if (Y >= buyLayoutTop - relativeLayout.getHeight() ) {
                    if (suspendView == null) {
                        showSuspend();
                        MyLog.out("Y:====" + Y + "  buyLayoutTop ===" + buyLayoutTop + "   show");
                    }

                } else if (Y <= buyLayoutTop - relativeLayout.getHeight() ) {
                    if (suspendView != null){
                        MyLog.out("Y:====" + Y + "  buyLayoutTop + buyLayoutHeight  === " + buyLayoutTop + "  " +buyLayoutHeight+"  remove");
                        removeSuspend();
                        }
                }
            }
        });
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // This width becomes the overlay width in showSuspend.
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();

    }
    private void initListeners() {
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_information_evaluations).setOnClickListener(this);
        findViewById(R.id.info_buy).setOnClickListener(this);
        findViewById(R.id.info_mine_task_txt).setOnClickListener(this);
        findViewById(R.id.info_mine_handup_txt).setOnClickListener(this);
        findViewById(R.id.info_mine_message_txt).setOnClickListener(this);
        findViewById(R.id.info_money_rela).setOnClickListener(this);
        findViewById(R.id.info_money_rela_2).setOnClickListener(this);
        myIconImageView.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isFirst) {
            final int[] location = new int[2];
            tabLinearLayout.getLocationOnScreen(location);
            buyLayoutHeight = tabLinearLayout.getHeight();
            buyLayoutTop = location[1];
        }
    }

    /**
     * Posts the stored user id as both token and userId, and keeps the progress dialog up until
     * the request succeeds or fails.
     */
    private void getMyInfo() {
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("token", SPUtils.getString(mContext,"USER_DATA","my_user_id"));//自己的用户id
        params.put("userId", SPUtils.getString(mContext,"USER_DATA","my_user_id"));
        MyHttp.newInstance(mContext).post(MyHttp.MY_INFO, params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Each value is cached in USER_DATA preferences and shown on screen. A
                    // JSONException on any key skips the remaining updates, but the dialog is
                    // still dismissed because dismiss comes after the catch.
                    JSONObject object = response.getJSONObject("object");
                    SharedPreferences sp = getSharedPreferences("USER_DATA",MODE_PRIVATE);
                    // Without userPhoto, the cached URL and iconPath become empty and the image is
                    // requested from the bare server address plus a slash.
                    if (object.has("userPhoto")){
                        sp.edit().putString("my_icon_url",object.getString("userPhoto")).commit();
                        ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/"+object.getString("userPhoto"), myIconImageView,BaseApplication.displayImageOptions);
                        // iconPath, name and phoneNum are kept for the header click, which passes
                        // them to MineManageActivity.
                        iconPath = object.getString("userPhoto");
                    }else {
                        sp.edit().putString("my_icon_url","").commit();
                        ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/", myIconImageView,BaseApplication.displayImageOptions);
                        iconPath = "";
                    }

                    name = object.getString("userName");
                    sp.edit().putString("my_nickname",name).commit();
                    myNameTextView.setText(object.getString("userName"));
                    phoneNum = object.getString("userTel");
                    sp.edit().putString("my_phone_num",phoneNum).commit();
                    myPhoneTextView.setText(UIUtils.telNum(object.getString("userTel")));
                    // userCaptal is cached as an int but shown as its string form.
                    sp.edit().putInt("my_money",object.getInt("userCaptal")).commit();
                    myMoneyTextView.setText(object.getString("userCaptal"));
                    myEarnedTextView.setText(object.getString("userGetCaptal"));
                    myWarmingTextView.setText(UIUtils.formatStringWithNumber(getResources().getString(R.string.str_minewarning_count,object.getInt("totalRepot")), Color.RED));
                    speedRatingBar.setRating(object.getInt("userSpeedStar"));
                    attitudeRatingBar.setRating(object.getInt("userAttitudeStar"));
                    payRatingBar.setRating(object.getInt("userPaymentStar"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
     * Inflates one tab label at match-parent size with weight 1, so labels placed in a horizontal
     * LinearLayout share its width equally.
     */
    private View createIndicator(String str) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight =1.0f;
        View view = LayoutInflater.from(this).inflate(R.layout.tab_view,null);
        TextView textView = (TextView) view.findViewById(R.id.tab_content);
        textView.setText(str);
        view.setLayoutParams(params);
        return view;
    }

    String iconPath;
    String name;
    String phoneNum;

    @Override
    public void onClick(View view) {
        // The in-page labels and the overlay's info_top_ labels map to the same index, and both
        // strips get the same background so they stay in step.
        switch (view.getId()){
            case R.id.btn_finish:
                getSwipeBackLayout().scrollToFinishActivity();
                break;
            case R.id.btn_more:
                startActivity(new Intent(this,MoreActivity.class));
                break;
            case R.id.info_buy:
                startActivity(new Intent(InformationActivity.this, BuyLazyBActivity1.class));
                break;
            case R.id.img_header:
                startActivity(new Intent(this,MineManageActivity.class).putExtra("icon",iconPath).putExtra("name",name).putExtra("phone",phoneNum));
                break;
            case R.id.btn_information_evaluations:
                startActivity(new Intent(this,EvaluationsActivity.class));
                break;
            case R.id.info_money_rela:
            case R.id.info_money_rela_2:
                startActivity(new Intent(InformationActivity.this,MoneyRecorderActivity.class));
                break;
            case R.id.info_mine_task_txt:
            case R.id.info_top_mine_task_txt:
                index = 0;
                tabLinearLayout.setBackgroundResource(R.drawable.bg_tab_left);
                if (topTab != null)
                    topTab.setBackgroundResource(R.drawable.bg_tab_left);
                changeRemove();
                break;
            case R.id.info_mine_handup_txt:
            case R.id.info_top_mine_handup_txt:
                index = 1;
                tabLinearLayout.setBackgroundResource(R.drawable.bg_tab_center);
                if (topTab != null)
                    topTab.setBackgroundResource(R.drawable.bg_tab_center);
                changeRemove();
                break;
            case R.id.info_mine_message_txt:
            case R.id.info_top_mine_message_txt:
                index = 2;
                tabLinearLayout.setBackgroundResource(R.drawable.bg_tab_right);
                if (topTab != null)
                    topTab.setBackgroundResource(R.drawable.bg_tab_right);
                changeRemove();
                break;
        }
        // Runs after every branch. For a non-tab click index is unchanged, so the current fragment
        // is hidden and then shown again. A fragment is added the first time it is selected,
        // detected by checking the manager's fragment list.
        Fragment now = fragments[index];
        //启用Fragment事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!getSupportFragmentManager().getFragments().contains(fragments[index])) {
            transaction.add(R.id.realtabcontent, now);
        }
        transaction.addToBackStack(null);
        //切换当前要显示的Fragment
        transaction.hide(fragments[tag]);
        transaction.show(now);
        // Unlike commitAllowingStateLoss in myTabFragment, commit requires that the activity state
        // has not yet been saved.
        transaction.commit();
        // Updating tag here makes the next click hide the fragment shown now.
        tag = index;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
        // No data is loaded; message 291 only ends the refresh animation after 1.5 seconds.
        handler.sendEmptyMessageDelayed(291,1500);
    }

    MyScrollView scrollView;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 291:
                    refreshScrollView.onRefreshComplete();
                    break;
            }
        };
    };

    /**
     * The only shown caller, onScroll, checks that suspendView is null first. A fresh overlay is
     * inflated, given the background that matches index, and its labels are routed to onClick. The
     * window is a TYPE_PHONE view at the top of the screen, offset down by the header height, with
     * the screen width and the in-page strip's height. NOT_TOUCH_MODAL lets touches outside it
     * reach the activity, and NOT_FOCUSABLE leaves key input with the activity.
     */
    private void showSuspend() {
        if (suspendView == null) {
            suspendView = LayoutInflater.from(this).inflate(R.layout.mine_tab_layout, null);
            topTab = (LinearLayout) suspendView.findViewById(R.id.info_top_tab_fragment);
            switch (index){
                case 0:topTab.setBackgroundResource(R.drawable.bg_tab_left);
                    break;
                case 1:topTab.setBackgroundResource(R.drawable.bg_tab_center);
                    break;
                case 2:topTab.setBackgroundResource(R.drawable.bg_tab_right);
                    break;
            }
            suspendView.findViewById(R.id.info_top_mine_task_txt).setOnClickListener(this);
            suspendView.findViewById(R.id.info_top_mine_handup_txt).setOnClickListener(this);
            suspendView.findViewById(R.id.info_top_mine_message_txt).setOnClickListener(this);

            if (suspendLayoutParams == null) {
                suspendLayoutParams = new WindowManager.LayoutParams();
                suspendLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                suspendLayoutParams.format = PixelFormat.RGBA_8888;
                suspendLayoutParams.flags = WindowManager.LayoutParams.
                        FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                suspendLayoutParams.gravity = Gravity.TOP;
                suspendLayoutParams.width = screenWidth;
                suspendLayoutParams.height = buyLayoutHeight;
                suspendLayoutParams.x = 0;
                suspendLayoutParams.y = relativeLayout.getHeight();
            }
        }
        mWindowManager.addView(suspendView, suspendLayoutParams);
    }
    /**
     * After a tab switch, removes the overlay when the in-page strip's screen top is above 100
     * pixels. For example, y 80 removes it and y 300 leaves it as it is.
     */
    private void changeRemove() {
        final int[] location = new int[2];
        tabLinearLayout.getLocationOnScreen(location);
        if (location[1] < 100){
            removeSuspend();
        }
    }

    /**
     * Does nothing when no overlay is shown. Nulling suspendView lets the next showSuspend build a
     * new view.
     */
    private void removeSuspend() {
        if (null != suspendView) {
            mWindowManager.removeView(suspendView);
            suspendView = null;
        }
    }
    /**
     * True from creation until the first onPause; it gates the measurement in
     * onWindowFocusChanged.
     */
    boolean isFirst = true;
}
