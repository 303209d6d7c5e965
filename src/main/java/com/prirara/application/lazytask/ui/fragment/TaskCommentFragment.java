/*
 * Shows a task's comments in a list, with a grid of users above it that the host fills through
 * handUpRefresh. The theme is chosen from a preference, arguments are read, and both adapters are
 * built in onCreate. The first comment page is also requested there, before any view exists, so a
 * response can fill the shared list before onCreateView attaches it. Comments are fetched from
 * GET_TASK_COMMENT and added to commentBeans. commentRefresh restarts from page 1 with an empty
 * list, and load adds the next page. When type is 1, every visibility method hides the grid.
 */
package com.prirara.application.lazytask.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.adapter.TaskCommentListAdapter;
import com.prirara.application.lazytask.adapter.TaskHandupGridViewAdapter;
import com.prirara.application.lazytask.bean.GridHandupBean;
import com.prirara.application.lazytask.bean.TaskCommentBean;
import com.prirara.application.lazytask.ui.TAInformationActivity;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.prirara.application.lazytask.widget.MyGridView;
import com.prirara.application.lazytask.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCommentFragment extends BaseFragment {
    TaskCommentListAdapter commentAdapter;
    /**
     * Created in onCreate and shared with commentAdapter. It only grows through getComment and is
     * emptied by commentRefresh.
     */
    List<TaskCommentBean> commentBeans;
    MyGridView handupGridView;
    MyListView commentListView;
    TaskHandupGridViewAdapter mGridAdapter;
    /**
     * Shared with mGridAdapter, so handUpRefresh refills this same list instead of replacing it.
     */
    List<GridHandupBean> handupBeans = new ArrayList<>();
    private static final int STATE_LONG_CLICK = 0x0;
    private static final int STATE_CLICK = 0x1;
    /**
     * Set to STATE_LONG_CLICK by the grid's long-click listener.
     */
    private int state;

    /**
     * Value 1 keeps the user grid hidden. Any other value lets addHeader and removeHeader toggle
     * it.
     */
    private int type = 0;
    private int taskID = 0;
    private int curPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the "readType" preference in "setting" is true, the dark theme is used, otherwise the
        // light one. It is applied to the activity before super.onCreate.
        if (SPUtils.getBoolean(getActivity(), "setting", "readType"))
            getActivity().setTheme(R.style.AppThemeDark);
        else
            getActivity().setTheme(R.style.AppThemeLight);
        // Arguments are optional. Without them, type and taskID keep their default of 0.
        if (getArguments() != null && !getArguments().isEmpty()) {
            type = getArguments().getInt("type");
            taskID = getArguments().getInt("taskID");
        }
        // The adapters are built here rather than in onCreateView, because getComment below may
        // fill commentBeans before the views exist.
        commentBeans = new ArrayList<>();
        mGridAdapter = new TaskHandupGridViewAdapter(getActivity(), handupBeans);
        commentAdapter = new TaskCommentListAdapter(getActivity(), commentBeans);
        // Starts loading the first page with no progress dialog.
        getComment(null);
        super.onCreate(savedInstanceState);
    }

    private void wonderfulSetting() {
        handupGridView.setVisibility(View.GONE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View commentView = inflater.inflate(R.layout.fragment_task_comment_list, null);
        handupGridView = (MyGridView) commentView.findViewById(R.id.task_handup_gridview);
        // The grid is visible by default and hidden again below when type is 1.
        handupGridView.setVisibility(View.VISIBLE);
        commentListView = (MyListView) commentView.findViewById(R.id.task_comment_listview);
        handupGridView.setOnItemLongClickListener(longClickListener);
        handupGridView.setOnItemClickListener(itemClickListener);
        handupGridView.setAdapter(mGridAdapter);
        commentListView.setAdapter(commentAdapter);
        // Called after the grid is found, because wonderfulSetting touches handupGridView.
        if (type == 1) {
            wonderfulSetting();
        }
        return commentView;
    }


    /**
     * Shows the given dialog if there is one, then posts taskID and curPage. The dialog is
     * dismissed on both success and failure.
     */
    private void getComment(final ProgressDialog progressDialog) {

        if (progressDialog != null)
            progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("taskID", taskID);
        params.put("curPage", curPage);
        MyHttp.newInstance(getActivity()).post(MyHttp.GET_TASK_COMMENT, params, new MyJsonHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Checks isShowing so that a dialog which is already closed is not dismissed
                // again.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    // Items are added only while the reported curPage is not above totalPage.
                    // Otherwise a "no more content" toast is shown and the list stays as it is.
                    if (response.getJSONObject("object").getInt("curPage") <= response.getJSONObject("object").getInt("totalPage")) {
                        JSONArray array = response.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            // Entries without a "userId" are skipped without notice.
                            if (array.getJSONObject(i).has("userId")) {
                                TaskCommentBean bean = new TaskCommentBean();
                                bean.setUserID(array.getJSONObject(i).getInt("userId"));
                                bean.setTaskID(array.getJSONObject(i).getInt("taskId"));
                                bean.setComment(array.getJSONObject(i).getString("taskReviewCount"));
                                bean.setDate(array.getJSONObject(i).getString("time"));
                                bean.setName(array.getJSONObject(i).getString("username"));
                                bean.setCommentId(array.getJSONObject(i).getInt("taskReviewId"));
                                bean.setZanStatus(array.getJSONObject(i).getInt("isappreciate"));
                                bean.setZanCount(array.getJSONObject(i).getInt("communtNumber"));
                                // A missing photo becomes an empty header string.
                                if (array.getJSONObject(i).has("userPhoto"))
                                    bean.setHeader(array.getJSONObject(i).getString("userPhoto"));
                                else
                                    bean.setHeader("");

                                // Adds to the existing comments. Only commentRefresh clears them.
                                commentBeans.add(bean);

                            }
                        }

                        commentAdapter.notifyDataSetChanged();

                    } else
                        Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Needs onCreateView to have run first, since it uses handupGridView. The grid is hidden
     * either way.
     */
    public void removeHeader() {
        if (type == 1)
            wonderfulSetting();
        else
            handupGridView.setVisibility(View.GONE);

    }

    /**
     * Shows the grid unless type is 1, in which case it stays hidden. Like removeHeader, it needs
     * the view to exist.
     */
    public void addHeader() {
        if (type == 1)
            wonderfulSetting();
        else
            handupGridView.setVisibility(View.VISIBLE);

    }



    /**
     * Copies each item into the list the adapter already holds, then refreshes the grid. An empty
     * input empties the grid.
     */
    public void handUpRefresh(List<GridHandupBean> beans) {
        handupBeans.clear();
        for (GridHandupBean bean : beans) {
            handupBeans.add(bean);
        }
        mGridAdapter.notifyDataSetChanged();
    }


    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            state = STATE_LONG_CLICK;
            // Returns false, so the long press is not reported as consumed.
            return false;
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the user-information screen, passing the tapped bean's id as the "userId"
            // extra.
            GridHandupBean bean = (GridHandupBean) parent.getAdapter().getItem(position);
            getActivity().startActivity(new Intent(getActivity(), TAInformationActivity.class).putExtra("userId", bean.getId()));
        }
    };

    /**
     * Empties the list and shows it empty right away. It then reloads page 1, using the given
     * dialog as a loading indicator.
     */
    public void commentRefresh(ProgressDialog dialog) {
        curPage = 1;
        commentBeans.clear();
        commentAdapter.notifyDataSetChanged();
        getComment(dialog);
    }


    /**
     * Asks for the next page, for example page 2 after page 1, and adds its comments below the
     * current ones.
     */
    public void load() {
        curPage++;
        getComment(null);
    }
}
