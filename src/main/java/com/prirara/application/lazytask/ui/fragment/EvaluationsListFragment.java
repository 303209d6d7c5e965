/*
 * Shows the evaluations recorded for one user, whose id comes from the fragment arguments.
 * onCreateView builds the list with an empty adapter. Each onResume posts that id to the
 * USER_COMMENT_LIST_1 endpoint. When the reply's statusCode is 100, the adapter is refilled with
 * one bean per entry, or the "none" text is shown if the list is empty. Any other status leaves
 * the rows as they were.
 */
package com.prirara.application.lazytask.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.adapter.EvaluationListAdapter;
import com.prirara.application.lazytask.bean.EvaluationBean;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationsListFragment extends BaseFragment{
	private ListView list;
	private EvaluationListAdapter adapter;
	TextView textView;
	
	private int userId=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be set; a missing userId key yields 0.
		userId=getArguments().getInt("userId");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so coming back to the screen fetches again; the reply handler
		// clears the adapter before refilling it.
		initDatas();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.evaluation_list_layout, null);
		list=(ListView) view.findViewById(R.id.evaluation_list);
		textView=(TextView) view.findViewById(R.id.evaluation_list_none);
		adapter=new EvaluationListAdapter(getActivity(), R.layout.listitem_evaluation);
		list.setAdapter(adapter);
		return view;
	}
	
	
	
	private void initDatas() {
		RequestParams params=new RequestParams();
		params.put("userId", userId);
		MyHttp.newInstance(getActivity()).post(MyHttp.USER_COMMENT_LIST_1, params, new MyJsonHandler(getActivity()){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Clearing happens only inside the success branch, so a reply with another
					// status never blanks rows already shown.
					if(response.getInt("statusCode")==100){
						adapter.clear();
						JSONArray array=response.getJSONArray("list");
						if(array.length()==0){
							textView.setVisibility(View.VISIBLE);
						}else{
							textView.setVisibility(View.GONE);
							for(int i=0;i<array.length();i++){
								EvaluationBean bean=new EvaluationBean();
								bean.setName(array.getJSONObject(i).getString("username"));
								// evaluationTime holds epoch milliseconds as a string. For
								// example, "0" formats as 1970-01-01 00:00:00 in UTC, shifted to
								// the device time zone.
								long time=Long.parseLong(array.getJSONObject(i).getString("evaluationTime"));
								Date date=new Date(time);
								SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								bean.setTime(df.format(date));
								bean.setContent(array.getJSONObject(i).getString("evaluationCount"));
								// If the photo is missing, the icon path is set to an empty
								// string, so getString doesn't throw.
								if(array.getJSONObject(i).has("userPhoto")){
									bean.setIconPath(array.getJSONObject(i).getString("userPhoto"));
								}else{
									bean.setIconPath("");
								}
								// A missing star key throws JSONException, which ends the loop;
								// rows added before it stay in the adapter.
								bean.setSpeed(array.getJSONObject(i).getDouble("evaluationSpeedStar"));
								bean.setAttitude(array.getJSONObject(i).getDouble("evaluationAttitudeStar"));
								bean.setPay(array.getJSONObject(i).getDouble("evaluationPaymentStar"));
								adapter.add(bean);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Failure handling is left to MyJsonHandler, and the list keeps its previous
				// contents.
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
