/*
 * Shows another user's profile, chosen by the integer extra "userId", which defaults to 0. A
 * FragmentTabHost holds two tabs, one for the user's tasks and one for evaluations. Each tab's
 * fragment gets a Bundle carrying the same userId. Switching tabs swaps the tab strip's background
 * so the highlight follows the selected side. Every onResume re-posts the id to MyHttp.MY_INFO and
 * fills the header with the avatar, name, report count and three star ratings.
 */
package com.prirara.application.lazytask.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.base.BaseApplication;
import com.prirara.application.lazytask.ui.fragment.EvaluationsListFragment;
import com.prirara.application.lazytask.ui.fragment.TATaskFragment;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.UIUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.prirara.application.lazytask.widget.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TAInformationActivity extends BaseActivity implements View.OnClickListener {
    private FragmentTabHost mFragmentTabHost;
    private TabWidget tabWidget;
    private BezelImageView mIconImageView;
    private TextView mInformationReports;
    private TextView nameTextView;
    private RatingBar speedBar;
    private RatingBar attitudeBar;
    private RatingBar payBar;
    /**
     * This stays 0 when the launching intent has no "userId" extra.
     */
    private int userID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initViews, because initViews copies it into the tab fragments' Bundle.
        userID = getIntent().getIntExtra("userId", 0);
        // 初始化主题信息
        if (SPUtils.getBoolean(this, "setting", "readType")) {// 夜间模式
            this.setTheme(R.style.AppThemeDark);
        } else {// 日间模式
            this.setTheme(R.style.AppThemeLight);
        }
        view = LayoutInflater.from(this).inflate(R.layout.activity_information_ta, null);
        setContentView(view);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is fetched on every resume, including the first one after onCreate, so the
        // header is current when the user returns to this screen.
        getInfo();
    }

    private void initViews() {
        findViewById(R.id.btn_finish).setOnClickListener(this);
        mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab. The selected tab's fragment is placed in realtabcontent.
        mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Both tabs get this same Bundle instance as their fragment arguments.
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userID);

        // Each tab's tag is identical to its indicator text, and onTabChanged matches on these
        // tags, so renaming a tab means changing both places.
        mFragmentTabHost.addTab(
                mFragmentTabHost.newTabSpec("TA的任务").setIndicator(createIndicator("TA的任务")),
                TATaskFragment.class, bundle);
        mFragmentTabHost.addTab(
                mFragmentTabHost.newTabSpec("TA的评价").setIndicator(createIndicator("TA的评价")),
                EvaluationsListFragment.class, bundle);

        ((TextView) findViewById(R.id.txt_title)).setText(R.string.str_information_title_ta);
        mIconImageView = (BezelImageView) findViewById(R.id.img_avatar);
        nameTextView = (TextView) findViewById(R.id.txt_nickname);
        speedBar = (RatingBar) findViewById(R.id.rb_information_speed);
        attitudeBar = (RatingBar) findViewById(R.id.rb_information_attitude);
        payBar = (RatingBar) findViewById(R.id.rb_information_pay);
        mInformationReports = (TextView) findViewById(R.id.txt_information_reports);

        tabWidget = mFragmentTabHost.getTabWidget();
        tabWidget.setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
        // The left-hand background is set here because the change listener is attached after the
        // tabs are added, so it does not run for the first tab's selection.
        tabWidget.setBackgroundResource(R.drawable.bg_tab_left_ta);
        mFragmentTabHost
                .setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(String tabId) {
                        if (tabId.equals("TA的任务")) {
                            tabWidget.setBackgroundResource(R.drawable.bg_tab_left_ta);
                        } else if (tabId.equals("TA的评价")) {
                            tabWidget.setBackgroundResource(R.drawable.bg_tab_right_ta);
                        }
                    }
                });
    }

    private View createIndicator(String title) {
        // Each indicator gets weight 1 inside the TabWidget, which is a LinearLayout, so the two
        // tabs split the strip's width equally.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mParams.weight = 1;
        TextView textView = new TextView(this);
        textView.setLayoutParams(mParams);
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                finish();
                break;
        }
    }

    private void getInfo() {
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("userId", userID);
        // The dialog shown above is closed in both callbacks below.
        MyHttp.newInstance(mContext).post(MyHttp.MY_INFO, params, new MyJsonHandler(mContext) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            JSONObject jsonObject = response.getJSONObject("object");
                            // Without userPhoto, the loader is given the server address plus "/"
                            // with no file name.
                            if (jsonObject.has("userPhoto")) {
                                ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/" +
                                        jsonObject.getString("userPhoto"), mIconImageView, BaseApplication
                                        .displayImageOptions);
                            } else {
                                ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/",
                                        mIconImageView, BaseApplication.displayImageOptions);
                            }
                            nameTextView.setText(jsonObject.getString("userName"));
                            // totalRepot fills the str_minewarning_count format string. The result
                            // and Color.RED are then passed to UIUtils.formatStringWithNumber.
                            mInformationReports.setText(UIUtils.formatStringWithNumber(getResources().getString
                                    (R.string
                                            .str_minewarning_count, jsonObject.getInt("totalRepot")), Color.RED));
                            // Star values are read as ints, so ratings are whole numbers; for
                            // example, 4 sets four stars.
                            speedBar.setRating(jsonObject.getInt("userSpeedStar"));
                            attitudeBar.setRating(jsonObject.getInt("userAttitudeStar"));
                            payBar.setRating(jsonObject.getInt("userPaymentStar"));
                        } catch (JSONException e) {
                            // A missing key stops the remaining updates. For example, without
                            // userName the name, reports and ratings keep their old values, yet
                            // the dialog still closes because dismiss comes after the catch.
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject
                            errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // On failure the header keeps whatever it showed before; only the dialog
                        // is closed.
                        progressDialog.dismiss();
                    }
                }
        );
    }
}
