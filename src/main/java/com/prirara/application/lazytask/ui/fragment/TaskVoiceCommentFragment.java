/*
 * Shows a task's comments and its voice handup entries in two lists that share one inflated
 * layout. Comments are fetched page by page from the server. onCreate requests the first page,
 * load() asks for the next one, and commentRefresh() clears the list and starts again at page one.
 * Each response appends parsed rows to commentBeans and tells commentAdapter to redraw. Voice
 * entries are not fetched here: the host pushes them in through handupRefresh and also supplies
 * the MediaPlayer and TaskBean, which go to the voice adapter.
 */
package com.prirara.application.lazytask.ui.fragment;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.adapter.TaskCommentListAdapter;
import com.prirara.application.lazytask.adapter.TaskVoiceCommentAdapter;
import com.prirara.application.lazytask.bean.GridHandupBean;
import com.prirara.application.lazytask.bean.TaskBean;
import com.prirara.application.lazytask.bean.TaskCommentBean;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.prirara.application.lazytask.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskVoiceCommentFragment extends BaseFragment {
    /*评论成员*/
    TaskCommentListAdapter commentAdapter;
    MyListView commentListView;
    /*喊声成员*/
    TaskVoiceCommentAdapter voiceCommentAdapter;
    MyListView voiceListView;

    /**
     * Passed to the voice adapter only when the view is built, so setMediaPlayer has effect only
     * if it is called before onCreateView.
     */
    MediaPlayer mediaPlayer;
    TaskBean bean;
    /**
     * Stays 0 when there are no arguments or no "taskID" key, and is then sent as 0 to the server.
     */
    private int taskID = 0;
    /**
     * One-based page number sent with each request; load() raises it by one and commentRefresh()
     * resets it to 1.
     */
    private int curPage = 1;

    /**
     * Both lists are owned here and handed by reference to the adapters, so changing them and then
     * calling notifyDataSetChanged updates what is shown.
     */
    List<GridHandupBean> handupBeans = new ArrayList<GridHandupBean>();
    List<TaskCommentBean> commentBeans = new ArrayList<TaskCommentBean>();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(getArguments() != null && !getArguments().isEmpty()){
            taskID = getArguments().getInt("taskID");
        }
        // Starts loading page one without a progress dialog; the rows arrive later through the
        // HTTP callback.
        getComment(null);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View commentView = inflater.inflate(R.layout.fragment_task_comment_list, null);

        commentListView = (MyListView) commentView.findViewById(R.id
                .task_comment_listview);
        voiceListView = (MyListView) commentView.findViewById(R.id.task_comment_my_angle_list);

        // The voice list starts visible; removeHeader and addHeader toggle it afterwards.
        voiceListView.setVisibility(View.VISIBLE);
        voiceCommentAdapter = new TaskVoiceCommentAdapter(getActivity(), handupBeans, mediaPlayer);
        voiceCommentAdapter.setTaskId(taskID);
        voiceListView.setAdapter(voiceCommentAdapter);

        commentAdapter = new TaskCommentListAdapter(getActivity(), commentBeans);
        commentListView.setAdapter(commentAdapter);

        return commentView;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Must be called after onCreateView, because voiceCommentAdapter is created there.
     */
    public void setTaskBean(TaskBean bean) {
        this.bean = bean;
        voiceCommentAdapter.setTaskBean(bean);
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {

            }
        }

    };
    /**
     * Posts taskID and curPage to the comment endpoint. A non-null dialog is shown for the
     * duration of the request and dismissed on both success and failure.
     */
    private void getComment(final ProgressDialog progressDialog){
        if(progressDialog!=null)
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("taskID",taskID);
        params.put("curPage",curPage);
        MyHttp.newInstance(getActivity()).post(MyHttp.GET_TASK_COMMENT, params, new MyJsonHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(progressDialog!=null)
                    if(progressDialog.isShowing())
                progressDialog.dismiss();
                try {
                    // Rows are parsed only while the server's curPage is not past its totalPage.
                    // For example, curPage 3 with totalPage 2 shows the "no more" toast instead of
                    // adding rows.
                    if(response.getJSONObject("object").getInt("curPage")
                            <= response.getJSONObject("object").getInt("totalPage")){
                        JSONArray array = response.getJSONArray("list");
                        for(int i=0;i<array.length();i++){
                            // Entries without userId are skipped. Any other missing required field
                            // throws JSONException, which stops the loop; the rows parsed so far
                            // are still shown.
                            if(array.getJSONObject(i).has("userId")){
                                TaskCommentBean bean = new TaskCommentBean();
                                bean.setUserID(array.getJSONObject(i).getInt("userId"));
                                bean.setTaskID(array.getJSONObject(i).getInt("taskId"));
                                // The comment text is read from the "taskReviewCount" key.
                                bean.setComment(array.getJSONObject(i).getString("taskReviewCount"));
                                bean.setDate(array.getJSONObject(i).getString("time"));
                                bean.setName((array.getJSONObject(i).getString("username")));
                                bean.setCommentId(array.getJSONObject(i).getInt("taskReviewId"));
                                bean.setZanStatus(array.getJSONObject(i).getInt("isappreciate"));
                                bean.setZanCount(array.getJSONObject(i).getInt("communtNumber"));
                                // A missing photo falls back to an empty header string, so the
                                // adapter never gets a null header from here.
                                if(array.getJSONObject(i).has("userPhoto"))
                                    bean.setHeader(array.getJSONObject(i).getString("userPhoto"));
                                else
                                    bean.setHeader("");
                                commentBeans.add(bean);
                            }

                        }
                        commentAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(),"没有更多内容了",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Redraws the list so that rows added before the parse error still appear.
                    commentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if(progressDialog!=null)
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
            }
        });
    }
    /**
     * Copies the given items into the list the adapter holds, because the adapter keeps a
     * reference to handupBeans rather than to the caller's list.
     */
    public void handupRefresh(List<GridHandupBean> beans){
        handupBeans.clear();
        for(GridHandupBean bean : beans){
            handupBeans.add(bean);
        }
        voiceCommentAdapter.notifyDataSetChanged();

    }
    /**
     * Clears the shown comments first, so the list is empty while page one reloads instead of
     * showing old rows above new ones.
     */
    public void commentRefresh(ProgressDialog progressDialog){
        curPage = 1;
        commentBeans.clear();
        commentAdapter.notifyDataSetChanged();
        getComment(progressDialog);
    }
    /**
     * Appends the next page and keeps the rows already shown.
     */
    public void load(){
        curPage +=1;
        getComment(null);
    }

    /**
     * Hides the voice list; addHeader shows it again.
     */
    public void removeHeader() {
        voiceListView.setVisibility(View.GONE);
    }

    public void addHeader() {
        voiceListView.setVisibility(View.VISIBLE);
    }
}
