/*
 * Shows the user's coin-change history. onCreate applies the theme, then inflates and binds the
 * layout. init attaches an adapter over the beans list, and getData then posts the user token. On
 * a statusCode 100 reply, each element of the object array becomes a MoneyRecorderBean added to
 * beans, and the adapter is notified so the list redraws.
 */
package com.prirara.application.lazytask.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.adapter.MoneyRecorderAdapter;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.bean.MoneyRecorderBean;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyRecorderActivity extends BaseActivity {
	@InjectView(R.id.moneyrecorder_list)
	ListView listView;
	@InjectView(R.id.txt_title)
	TextView title;
	MoneyRecorderAdapter adapter;
	/**
	 * The adapter is built over this same list, and getData only appends to it.
	 */
	List<MoneyRecorderBean> beans = new ArrayList<MoneyRecorderBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(SPUtils.getBoolean(this, "setting", "readType")) {
			setTheme(R.style.AppThemeDark);
		} else {
			setTheme(R.style.AppThemeLight);
		}
		view = LayoutInflater.from(this).inflate(
				R.layout.activity_moneyrecorder, null);
		setContentView(view);
		ButterKnife.inject(this);
		// init must run before getData, because the reply handler calls notifyDataSetChanged on
		// the adapter that init creates.
		init();
		getData();
	}

	private void getData() {
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("token",
				SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
		MyHttp.newInstance(mContext).post(
				MyHttp.MONEY_RECORDER,
				params, new MyJsonHandler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						progressDialog.dismiss();
						try {
							if (response.getInt("statusCode") == 100) {
								JSONArray array = response
										.getJSONArray("object");
								// An empty array adds nothing but still notifies the adapter. A
								// missing key in any element stops parsing there: earlier elements
								// stay in beans, but notifyDataSetChanged is skipped.
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObject = array
											.getJSONObject(i);
									MoneyRecorderBean bean = new MoneyRecorderBean();
									bean.setTime(jsonObject.getString("time"));
									bean.setType(jsonObject
											.getInt("fundchangeType"));
									bean.setCount(jsonObject
											.getString("fundchangeAmount"));
									bean.setChange(jsonObject
											.getInt("fundchangeStatus"));
									beans.add(bean);
								}
								adapter.notifyDataSetChanged();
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

	private void init() {
		title.setText("Super币记录");
		findViewById(R.id.btn_finish).setOnClickListener(this);
		adapter = new MoneyRecorderAdapter(beans, mContext);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			finish();
			break;
		}
	}
}
