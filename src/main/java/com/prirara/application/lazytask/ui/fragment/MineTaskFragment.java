/*
 * Shows the signed-in user's tasks in a list under a counter header, loading one page from the
 * MY_TASK endpoint each time the fragment resumes. The value stored under "my_user_id" in the
 * "USER_DATA" preferences is sent as both the token and the userId. The list and its adapter share
 * the beans list, so every clear or add must be followed by notifyDataSetChanged before the rows
 * change on screen. A successful response that is within the page range replaces the list with
 * that page. Tapping a row opens a screen chosen by the task's state.
 */
package com.prirara.application.lazytask.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.adapter.MineTaskListAdapter;
import com.prirara.application.lazytask.bean.TaskBean;
import com.prirara.application.lazytask.ui.TaskDetailActivity;
import com.prirara.application.lazytask.ui.TaskStateActivity;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.UIUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.prirara.application.lazytask.widget.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineTaskFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private MineTaskListAdapter adapter;
	/**
	 * Same instance that is handed to the adapter, so it must be changed in place and never
	 * reassigned.
	 */
	private List<TaskBean> beans = new ArrayList<>();
	private MyListView listView;
	private View headerView;
	/**
	 * Header text showing how many items the last response held.
	 */
	public TextView count;
	/**
	 * Page number sent with every request. It starts at 1 and only the pull-up callback raises it.
	 * Resuming does not reset it.
	 */
	int curPage = 1;

	public static MineTaskFragment newInstance() {
		return new MineTaskFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		MyLog.out("oncreate view");
		View view = inflater
				.inflate(R.layout.fragment_task_list, null);
		listView = (MyListView) view
				.findViewById(R.id.fragment_list);
		// The header is added as non-selectable, so it takes adapter position 0 and the task rows
		// begin at position 1.
		headerView = inflater.inflate(R.layout.listitem_minetask_top, null);
		count = (TextView) headerView.findViewById(R.id.txt_minetask_counter);

		if (headerView != null)
			listView.addHeaderView(headerView, null, false);
		adapter = new MineTaskListAdapter(getActivity(), beans);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// parent.getAdapter() is the header-wrapping adapter ListView uses once a header
				// exists, so the clicked position maps straight to the right bean.
				TaskBean bean = (TaskBean) parent.getAdapter().getItem(position);
				intent.putExtra("taskID", bean.getTaskID());
                intent.putExtra("isMineTask",true);
				intent.putExtra("taskBean",bean);
                // State 1 opens the detail screen, and states 2 and 3 open the state screen. State
                // 4 sets intent to null so that no screen opens.
                switch (bean.getTaskState()){
                    case 1:
                        intent.setClass(getActivity(), TaskDetailActivity.class);
                        break;
                    case 2:
                    case 3:
                        intent.setClass(getActivity(), TaskStateActivity.class);
                        break;
                    case 4:
                        intent = null;
                        break;
                }
                // Only state 4 produces a null intent, so those taps do nothing.
                if (intent != null)
                    getActivity().startActivity(intent);

            }
        });
		return view;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.out("oncreate");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Empties the visible list before the request, so old rows are not shown while the new
		// page is loading.
		beans.clear();
		adapter.notifyDataSetChanged();
		getData();
	}


	public void getData() {
		RequestParams params = new RequestParams();
		params.put("curPage", curPage);
		// The same stored preference value fills both the token and userId parameters.
		params.put("token", SPUtils.getString(getActivity(), "USER_DATA", "my_user_id"));
        params.put("userId", SPUtils.getString(getActivity(), "USER_DATA", "my_user_id"));
		MyHttp.newInstance(getActivity()).post(MyHttp.MY_TASK, params, new MyJsonHandler(getActivity()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The callback can arrive after the fragment is detached. Without this guard,
				// getResources() would be called on a null activity.
				if (getActivity() == null) return;
				try {
					JSONArray array = response.getJSONArray("list");
					// The counter shows the size of this response's list, not a total. For
					// example, a page of 8 items puts 8 into the string and highlights it in red.
					count.setText(UIUtils.formatStringWithNumber(getActivity().getResources().getString(R.string.str_minetask_count, array.length()), Color.RED));
					// Uses the page numbers the server reports. If curPage is greater than
					// totalPage, the current rows are kept and a "no more content" toast is shown
					// instead.
					if (response.getJSONObject("object").getInt("curPage") <= response.getJSONObject("object").getInt("totalPage")) {
						// Clearing here makes each page replace the previous one rather than add
						// to it.
						beans.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							TaskBean bean = new TaskBean();
							bean.setTaskID(object.getInt("taskId"));
							// taskTime arrives as a string of epoch milliseconds. It is shown as
							// year.month.day in the device's default time zone.
							long time = Long.parseLong(object.getString("taskTime"));
							Date date = new Date(time);
							SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
							bean.setTaskTime(df.format(date));
							object.getString("taskcount");
							// The title shown in the list comes from the "taskcount" field.
							bean.setTaskTitle(object.getString("taskcount"));
							bean.setTaskState(object.getInt("taskState"));
							bean.setTaskFileUrl(object.getString("taskFilePath"));
							bean.setTaskTitle(object.getString("taskcount"));
							bean.setTaskMoney(object.getInt("taskReward"));

							// If "commentype" is missing, isCommented keeps whatever default the
							// bean has.
							if (object.has("commentype"))
								bean.setIsCommented(object.getInt("commentype"));
							// A missing "taskUserStatus" is stored as -1.
							if (object.has("taskUserStatus")) {
								bean.setIsMe(object.getInt("taskUserStatus"));
							} else {
								bean.setIsMe(-1);
							}
							beans.add(bean);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), "没有更多内容了!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Failure handling is left entirely to MyJsonHandler.
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Moves to the next page and fetches it. Because success clears beans, the list then shows
		// only that page.
		curPage++;
		getData();
		// Posts message 1911 to the handler below after 1500 ms, whether or not the request has
		// finished.
		handler.sendEmptyMessageDelayed(1911, 1500);
	}

	/**
	 * Created when the fragment is constructed, so it runs messages on the looper of the thread
	 * that builds the fragment.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1911:
					break;
			}
		}

		;
	};
}
