/*
 * Shows the task list of the user whose id comes in the "userId" argument, inside a list that
 * supports pulling both down and up. Resuming and pulling down both reset to page 1 and fetch.
 * Pulling up fetches the next page. A response for server page 1 replaces the rows, and later
 * pages are added below them. When the server reports a page past the last one, the local page
 * counter is stepped back. Each pull also starts a fixed 1.5-second timer that ends the refresh
 * animation.
 */
package com.prirara.application.lazytask.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.adapter.MineTaskListAdapter;
import com.prirara.application.lazytask.bean.TaskBean;
import com.prirara.application.lazytask.util.UIUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TATaskFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView refreshListView;
    private MineTaskListAdapter adapter;
    private List<TaskBean> beans = new ArrayList<>();
    private ListView listView;
    private View headerView;
    private TextView count;

    /**
     * Whose tasks to load. It stays 0 if the argument carries no "userId".
     */
    private int userId = 0;
    /**
     * Page sent to the server. Resume and pull-down set it to 1, and pull-up adds one.
     */
    private int curPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments Bundle.
        userId = getArguments().getInt("userId");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment always reloads from the first page, which also clears the
        // rows via the page-1 check in getData.
        curPage = 1;
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tainfo, null);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.fragment_tainfo_list);
        // BOTH enables pull-down to refresh and pull-up to load more. Scrolling is blocked while a
        // refresh runs, and this fragment receives both callbacks.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setScrollingWhileRefreshingEnabled(false);
        refreshListView.setShowIndicator(false);
        refreshListView.setOnRefreshListener(this);
        // The header and adapter are attached to the ListView inside the pull-to-refresh wrapper,
        // not to the wrapper itself.
        listView = refreshListView.getRefreshableView();
        headerView = inflater.inflate(R.layout.listitem_minetask_top, null);
        count = (TextView) headerView.findViewById(R.id.txt_minetask_counter);

        if (headerView != null)
            listView.addHeaderView(headerView, null, false);
        adapter = new MineTaskListAdapter(getActivity(), beans);
        listView.setAdapter(adapter);
        return view;
    }


    public void getData() {
        RequestParams params = new RequestParams();
        params.put("curPage", curPage);
        // Only userId is sent here, with no token.
        params.put("userId", userId);
        MyHttp.newInstance(getActivity()).post(MyHttp.MY_TASK, params, new MyJsonHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Stops if the fragment was detached before the response arrived, because the code
                // below needs the activity.
                if (getActivity() == null) return;
                try {
                    JSONArray array = response.getJSONArray("list");
                    // Shows the item count of this page only. For example, a second page of 5
                    // items shows 5 even though 15 rows are listed.
                    count.setText(UIUtils.formatStringWithNumber(getActivity().getResources().getString(R.string.str_minetask_count, array.length()), Color.RED));
                    if (response.getJSONObject("object").getInt("curPage") <= response.getJSONObject("object").getInt("totalPage")) {
                        // Only the server's page 1 clears the list. For example, page 1 with 10
                        // items followed by page 2 with 5 items leaves 15 rows.
                        if (response.getJSONObject("object").getInt("curPage") == 1)
                            beans.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            TaskBean bean = new TaskBean();
                            bean.setTaskID(object.getInt("taskId"));
                            // Converts a string of epoch milliseconds to a year.month.day date in
                            // the default time zone.
                            long time = Long.parseLong(object.getString("taskTime"));
                            Date date = new Date(time);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
                            bean.setTaskTime(df.format(date));
                            object.getString("taskcount");
                            bean.setTaskTitle(object.getString("taskcount"));
                            bean.setTaskState(object.getInt("taskState"));
                            bean.setTaskFileUrl(object.getString("taskFilePath"));
                            bean.setTaskTitle(object.getString("taskcount"));
                            bean.setTaskMoney(object.getInt("taskReward"));

                           // A missing "taskUserStatus" is stored as -1.
                           if(object.has("taskUserStatus"))
                                bean.setIsMe(object.getInt("taskUserStatus"));
                            else {
                                bean.setIsMe(-1);
                            }
                            beans.add(bean);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // Takes back the increment from pull-up. For example, with totalPage 3, a
                        // pull from page 3 asks for page 4. The server reports 4 > 3, so curPage
                        // returns to 3 and the next pull asks for page 4 again.
                        curPage--;
                        Toast.makeText(getActivity(), "没有更多内容了!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Sets the "last updated" text to the current date and time in abbreviated form before
        // reloading.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        curPage = 1;
        getData();
        // The refresh indicator is stopped by this 1500 ms timer, not by the response.
        handler.sendEmptyMessageDelayed(1911, 1500);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        curPage++;
        // The new page is added below the existing rows, because only page 1 clears them.
        getData();
        handler.sendEmptyMessageDelayed(1911, 1500);
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1911:
                    // Hides the pull-to-refresh loading header or footer.
                    refreshListView.onRefreshComplete();
                    break;
            }
        }

        ;
    };

}
