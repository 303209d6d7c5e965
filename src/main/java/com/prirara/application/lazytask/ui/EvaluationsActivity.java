/*
 * Shows the current user's evaluations in two tabs, one for each of the two evaluation list
 * fragments. Both fragments receive the same bundle, which holds the stored user id as an int. The
 * tab widget's background swaps between a left and a right drawable to match the selected tab. A
 * separate request path posts the stored user id to the comment-list endpoint and turns each entry
 * of the returned list into an EvaluationBean. The back button finishes the activity.
 */
package com.prirara.application.lazytask.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.bean.EvaluationBean;
import com.prirara.application.lazytask.ui.fragment.EvaluationsListFragment;
import com.prirara.application.lazytask.ui.fragment.EvaluationsListFragment2;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationsActivity extends BaseActivity {
	private FragmentTabHost mFragmentTabHost;
	private TabWidget tabWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主题
		if (SPUtils.getBoolean(this, "setting", "readType")) {
			setTheme(R.style.AppThemeDark);
		} else {
			setTheme(R.style.AppThemeLight);
		}
		view = LayoutInflater.from(this).inflate(
				R.layout.activity_evaluationslist, null);
		setContentView(view);

		initViews();
		initListeners();
	}

	private void initViews() {
		((TextView) findViewById(R.id.txt_title))
				.setText(R.string.str_information_evaluations);
		mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup has to run before any addTab call; the tab fragments are placed into the
		// realtabcontent container.
		mFragmentTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);

		Bundle bundle = new Bundle();
		// The id is stored as a string, so parseInt throws NumberFormatException if the stored
		// value is not a decimal integer.
		bundle.putInt("userId",Integer.parseInt(SPUtils.getString(mContext,
				"USER_DATA", "my_user_id")));
		
		// The tag string serves as both the indicator text and the id that onTabChanged compares,
		// so renaming it means changing both places.
		mFragmentTabHost.addTab(
				mFragmentTabHost
						.newTabSpec("发起人的评价")
						.setIndicator(createIndicator("发起人的评价")),
				EvaluationsListFragment.class, bundle);
		mFragmentTabHost.addTab(
				mFragmentTabHost
						.newTabSpec("接收人的评价")
						.setIndicator(createIndicator("接收人的评价")),
				EvaluationsListFragment2.class, bundle);
		tabWidget = mFragmentTabHost.getTabWidget();
		tabWidget.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		// This starting background matches the first tab, which is selected when the tabs are
		// first shown.
		tabWidget.setBackgroundResource(R.drawable.bg_tab_left_ta);
		mFragmentTabHost
				.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

					@Override
					public void onTabChanged(String tabId) {
						// Any tab id other than the two tags leaves the background unchanged.
						if (tabId.equals("发起人的评价")) {
							tabWidget
									.setBackgroundResource(R.drawable.bg_tab_left_ta);
						} else if (tabId.equals("接收人的评价")) {
							tabWidget
									.setBackgroundResource(R.drawable.bg_tab_right_ta);
						}
					}
				});
	}

	private View createIndicator(String text) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 on every indicator makes the two tabs split the widget's width equally.
		params.weight = 1;

		TextView textView = new TextView(this);
		textView.setLayoutParams(params);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);

		return textView;
	}

	private void initListeners() {
		findViewById(R.id.btn_finish).setOnClickListener(this);
	}

	private void initDatas() {
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("userId",
				SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
		MyHttp.newInstance(mContext)
				.post(MyHttp.USER_COMMENT_LIST,
						params, new MyJsonHandler(mContext) {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								progressDialog.dismiss();

								try {
									// Only statusCode 100 counts as success; any other code skips
									// the list.
									if (100 == response.getInt("statusCode")) {
										JSONArray array = response
												.getJSONArray("list");
										for (int i = 0; i < array.length(); i++) {
											EvaluationBean b = new EvaluationBean();

												b.setName(array.getJSONObject(i)
														.getString("username"));
											// evaluationTime arrives as a string of epoch
											// milliseconds; for example "1000" is one second after
											// the epoch, formatted in the device's default time
											// zone.
											long time = Long
													.parseLong(array
															.getJSONObject(i)
															.getString("evaluationTime"));
											Date date = new Date(time);
											SimpleDateFormat df = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");
											b.setTime(df.format(date));
											b.setContent(array.getJSONObject(i)
													.getString("evaluationCount"));
											// userPhoto may be absent, in which case the icon path
											// falls back to an empty string.
											if (array.getJSONObject(i)
													.has("userPhoto")) {
												b.setIconPath(array
														.getJSONObject(i)
														.getString("userPhoto"));
											} else {
												b.setIconPath("");
											}
											b.setSpeed(array
													.getJSONObject(i)
													.getDouble(
															"evaluationSpeedStar"));
											b.setAttitude(array
													.getJSONObject(i)
													.getDouble(
															"evaluationAttitudeStar"));
											b.setPay(array.getJSONObject(i)
													.getDouble(
															"evaluationPaymentStar"));
										}
									}

								} catch (JSONException e) {
									// A JSONException from any missing field stops the loop at
									// that entry.
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								// The progress dialog is also dismissed on failure so that it does
								// not stay on screen.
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

		default:
			break;
		}

	}

}
