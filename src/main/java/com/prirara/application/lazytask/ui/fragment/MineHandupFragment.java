/*
 * Lists tasks for the user id saved in shared preferences, under a header that shows how many were
 * returned. Each onResume empties the shared beans list and calls getData. getData posts the page
 * number with that id; when the reply's curPage is within totalPage, it rebuilds beans from the
 * reply and refreshes the adapter. Tapping a row opens a detail or state screen, chosen from the
 * task's state and its taskUserStatus value. onPullUpToRefresh moves to the next page and fetches
 * again.
 */
package com.prirara.application.lazytask.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 我的
 */
public class MineHandupFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
 /**
  * Header counter showing the number of entries in the latest reply only, not a total across
  * pages.
  */
 public TextView count;
 /**
  * The adapter's backing list. It is only cleared and appended to, never replaced, so each
  * notifyDataSetChanged shows its current contents.
  */
 private List<TaskBean> beans=new ArrayList<TaskBean>();
 /**
  * Starts at 1 and is only incremented, so a later onResume requests the last page reached.
  */
 private int curPage=1;
 private MyListView listView;
 private View headerView;
 private MineTaskListAdapter adapter;
 /**
  * Gets the 1911 message scheduled by a pull-up; that case does nothing.
  */
 Handler handler=new Handler(){
	 public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1911:

			break;
		}
	 }
 };
 
 public static MineHandupFragment newInstance(){
	 return new MineHandupFragment();
 }
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_task_list, null);
		listView=(MyListView) view.findViewById(R.id.fragment_list);
		headerView=inflater.inflate(R.layout.listitem_minehandup_top, null);
		count=(TextView) headerView.findViewById(R.id.txt_minehandup_counter);
		if(headerView!=null){
			// The header is added as not selectable. parent.getAdapter in the click listener then
			// returns a header-aware adapter, so getItem(position) already allows for the header
			// row.
			listView.addHeaderView(headerView, null, false);
		}
		adapter=new MineTaskListAdapter(getActivity(), beans);
		adapter.isnotmine();
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				TaskBean taskBean=(TaskBean) parent.getAdapter().getItem(position);
				intent.putExtra("taskID", taskBean.getTaskID());
				intent.putExtra("taskBean", taskBean);
				// State 1 always opens details. States 2 and 3 open the state screen when
				// taskUserStatus is 1, and details otherwise. State 4 opens the state screen for 1
				// and nothing otherwise. Any other state leaves the intent without a target class.
				switch (taskBean.getTaskState()) {
				case 1:
					intent.setClass(getActivity(), TaskDetailActivity.class);
					break;
				case 2:
				case 3:
					if(taskBean.getIsMe()==1){
						intent.setClass(getActivity(), TaskStateActivity.class);
					}else{
						intent.setClass(getActivity(), TaskDetailActivity.class);
					}
					break;
				case 4:
					if(taskBean.getIsMe()==1){
						intent.setClass(getActivity(), TaskStateActivity.class);
					}else{
						// Setting the intent to null is what stops navigation for state 4 rows
						// whose taskUserStatus isn't 1.
						intent=null;
					}
					break;
				default:
					break;
				}
				if(intent!=null) getActivity().startActivity(intent);
			}
		});
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is emptied at once, so the screen stays blank until the reply arrives.
		beans.clear();
		adapter.notifyDataSetChanged();
		getData();
	}

	public void getData(){
		RequestParams params=new RequestParams();
		params.put("curPage", curPage);
		// token and userId both carry the same stored my_user_id string.
		params.put("token", SPUtils.getString(getActivity(), "USER_DATA", "my_user_id"));
		params.put("userId", SPUtils.getString(getActivity(), "USER_DATA", "my_user_id"));
		MyHttp.newInstance(getActivity()).post(MyHttp.MY_HANDUP_TASK, params, new MyJsonHandler(getActivity()){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The reply can arrive after the fragment has detached. Without an activity,
				// neither getResources nor Toast can run, so the reply is dropped.
				if(getActivity()==null) return;
				try {
					JSONArray jsonArray=response.getJSONArray("list");
					// The count is this reply's list length; for example, 10 entries puts 10 into
					// the string resource, which is formatted with red.
					count.setText(UIUtils.formatStringWithNumber(getActivity().getResources().getString(R.string.str_minehandup_count,jsonArray.length()), Color.RED));
					// Within range, beans is replaced by this page alone, so earlier pages are
					// discarded. For example, curPage 3 with totalPage 2 keeps the old rows and
					// shows the no-more toast.
					if(response.getJSONObject("object").getInt("curPage")<=response.getJSONObject("object").getInt("totalPage")){
						beans.clear();
						for(int i=0;i<jsonArray.length();i++){
							JSONObject data=jsonArray.getJSONObject(i);
							TaskBean taskBean=new TaskBean();
							taskBean.setTaskID(data.getInt("taskId"));
							// taskTime is epoch milliseconds as a string, shown as a date only.
							// For example, "86400000" gives 1970.01.02 in UTC.
							long time=Long.parseLong(data.getString("taskTime"));
							Date date=new Date(time);
							SimpleDateFormat df=new SimpleDateFormat("yyyy.MM.dd");
							taskBean.setTaskTime(df.format(date));
							data.getString("taskcount");
							taskBean.setTaskTitle(data.getString("taskcount"));
							taskBean.setTaskState(data.getInt("taskState"));
							taskBean.setIsMe(data.getInt("taskUserStatus"));
							taskBean.setTaskFileUrl(data.getString("taskFilePath"));
							taskBean.setTaskTitle(data.getString("taskcount"));
							taskBean.setTaskMoney(data.getInt("taskReward"));
							// commentype is optional; without it, the bean keeps its default
							// comment value.
							if(data.has("commentype")){
								taskBean.setIsCommented(data.getInt("commentype"));
							}
							beans.add(taskBean);
						}
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(getActivity(), "没有更多内容了!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the fetch, so the request asks for the following page. If that page
		// is past totalPage, the counter still stays advanced.
		curPage++;
		getData();
		handler.sendEmptyMessageDelayed(1911, 1500);
	}

}
