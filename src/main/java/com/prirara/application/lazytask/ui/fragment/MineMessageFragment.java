/*
 * Lists the user's messages and tracks which ones are unread, using a local MessageDatabaseHelper
 * store. The store is opened in onCreate and closed in onDestroy. Each onResume loads the stored
 * rows into dataBeans and posts the saved token. The reply rebuilds beans, stores new ids when the
 * server has more rows than the store, copies each stored read flag onto the matching bean, and
 * broadcasts the unread count. Tapping a row opens the message detail with its msgId.
 */
package com.prirara.application.lazytask.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.adapter.MineMessageListAdapter;
import com.prirara.application.lazytask.bean.MyMessageBean;
import com.prirara.application.lazytask.ui.MessageDetailActivity;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.database.MessageDatabaseHelper;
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
 * 消息
 */
public class MineMessageFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
 private MineMessageListAdapter adapter;
 private List<MyMessageBean> beans=new ArrayList<MyMessageBean>();
 private MyListView listView;
 /**
  * Used by onResume and the reply handler between its creation in onCreate and its close in
  * onDestroy.
  */
 MessageDatabaseHelper databaseHelper;
 
 /**
  * Gets the 1911 message from a pull-up; the case does nothing.
  */
 Handler handler=new Handler(){
	 public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1911:

			break;
		}
	 }
 };
 
 public static MineMessageFragment newInstance(){
	 return new MineMessageFragment();
 }
 
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_task_list, null);
		listView=(MyListView) view.findViewById(R.id.fragment_list);
		
		adapter=new MineMessageListAdapter(getActivity(), beans);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(getActivity(), MessageDetailActivity.class);
				MyMessageBean bean=(MyMessageBean) parent.getAdapter().getItem(position);
				intent.putExtra("msgId", bean.getMsgId());
				getActivity().startActivity(intent);
			}
		});
		return view;
	}
	
	/**
	 * Snapshot of the stored messages, reloaded on each resume and after inserts; it supplies the
	 * read flags.
	 */
	List<MyMessageBean> dataBeans=new ArrayList<MyMessageBean>();
	@Override
	public void onResume() {
		super.onResume();
		// Loaded before the request so the reply can compare the server list against it.
		dataBeans=databaseHelper.GetMessageList();
		getMessage();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		databaseHelper=new MessageDatabaseHelper(getActivity());
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		databaseHelper.Close();
	}
	/**
	 * 获得消息
	 */
	private void getMessage(){
		RequestParams params=new RequestParams();
		params.put("token", SPUtils.getString(getActivity(), "USER_DATA", "my_user_id"));
		MyHttp.newInstance(getActivity()).post(MyHttp.MY_MESSAGE_LIST, params, new MyJsonHandler(getActivity()){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Replies that arrive after detaching are ignored, because the adapter update and
				// broadcast need an activity.
				if(getActivity()==null) return;
				try {
					JSONArray array=response.getJSONArray("list");
					beans.clear();
					for(int i=0;i<array.length();i++){
						MyMessageBean bean=new MyMessageBean();
						bean.setMsgId(array.getJSONObject(i).getInt("messageId"));
						// time is a numeric epoch-millisecond value, shown as a date only.
						long time=array.getJSONObject(i).getLong("time");
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						Date date=new Date(time);
						bean.setTime(sdf.format(date));
						bean.setContent(array.getJSONObject(i).getString("messageCount"));
						bean.setType(array.getJSONObject(i).getInt("messageState"));
						beans.add(bean);
					}
					adapter.notifyDataSetChanged();
					// Only the first beans.size() minus dataBeans.size() replies are checked. For
					// example, 12 from the server and 9 stored checks indexes 0 to 2. idExist
					// skips ids already stored, and the insert result is only logged.
					if(beans.size()>dataBeans.size()){//数据库id 与服务器数据条数
						for(int i=0;i<beans.size()-dataBeans.size();i++){
							if(!databaseHelper.idExist(beans.get(i).getMsgId()))
							MyLog.e("msg id ==="+databaseHelper.insert(beans.get(i).getMsgId()));
						}
						// Reloaded so that newly inserted ids take part in the read-flag lookup
						// below.
						dataBeans=databaseHelper.GetMessageList();
					}
					int count=0;
					try {
						// Each bean takes isRead from the stored row with the same msgId, and
						// keeps its default if no row matches. Every bean left with 0 is counted,
						// so three such beans broadcast count 3.
						for(int i=0;i<beans.size();i++){//未读消息条数
							for(MyMessageBean data:dataBeans){//按消息id取已读标记
								if(data.getMsgId()==beans.get(i).getMsgId())
									beans.get(i).setIsRead(data.getIsRead());
							}
							if(beans.get(i).getIsRead()==0){
								count++;
							}
						}
						adapter.notifyDataSetChanged();
						// A NEW_MESSAGE broadcast with a "count" extra; it is sent only while an
						// activity exists.
						Intent intent=new Intent("NEW_MESSAGE");
						intent.putExtra("count", count);
						if(getActivity()!=null){
							getActivity().sendBroadcast(intent);
						}
					} catch (IndexOutOfBoundsException e) {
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
		// A pull-up only schedules the 1911 message; no fetch is made.
		handler.sendEmptyMessageDelayed(1911, 1500);
	}
}
