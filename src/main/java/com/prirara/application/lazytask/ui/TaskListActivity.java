/*
 * Shows a paged, sortable task list loaded from the server, with pull-down to reload from page one
 * and pull-up to append the next page. Each load goes through getTaskList, which posts the sort
 * type and page, plus the saved coordinates for a location sort. A successful response goes to the
 * main-thread handler as LIST_JSON, which parses each task into a TaskBean and appends it to the
 * adapter. curPage and sortType are shared state: onResume, the sort radio group and the refresh
 * callbacks reset or advance them before each request. The handler also ends the pull animation
 * after a fixed delay, and, when a setting allows it, flags the middle visible row once scrolling
 * stops.
 */
package com.prirara.application.lazytask.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.prirara.application.framework.widget.swipebacklayout.SwipeBackLayout;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.adapter.TaskAdapter;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.bean.TaskBean;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.SceneAnimation;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.prirara.application.lazytask.widget.DivideRadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>, SensorEventListener {
    List<TaskBean> beans = new ArrayList<TaskBean>();
    PullToRefreshListView mTaskList;
    /**
     * This is the frame animation taken from refresh_loading_img and used as the pull-to-refresh
     * loading drawable. Each pull starts it, and a SCROLL_LOADED message stops it.
     */
    AnimationDrawable drawable;

    /**
     * Adapter index flagged by SCROLL_STOP. onScroll sets it to the first visible item plus half
     * the visible count, so first 10 with 6 visible gives 13.
     */
    int iconPosition = 0;

    @InjectView(R.id.rdo_sort_location)
    RadioButton btnSortLocation;
    @InjectView(R.id.rdo_sort_time)
    RadioButton btnSortTime;
    @InjectView(R.id.rdo_sort_money)
    RadioButton btnSortMoney;
    @InjectView(R.id.tasklist_laner_img)
    ImageView lanerImageView;
    @InjectView(R.id.rdo_sort_sincerity)
    RadioButton btnSortSincerity;
    @InjectView(R.id.radiogroup)
    DivideRadioGroup mRadioGroup;

    /**
     * The 1-based page requested next. It is reset to 1 on resume, on a sort change and on
     * pull-down, incremented on pull-up, and stepped back when a pull-up request fails.
     */
    int curPage = 1;
    /**
     * Sent as requestType. It also decides whether the request carries coordinates.
     */
    int sortType = TaskAdapter.SORT_TIME;

    private SwipeBackLayout mSwipeBackLayout;
    /**
     * Handler message codes. LIST_JSON carries the response object in obj, while SCROLL_STOP and
     * SCROLL_LOADED carry nothing.
     */
    private final static int LIST_JSON = 0x555;
    private TaskAdapter mListAdapter;
    private final static int SCROLL_STOP = 0x99;
    private SceneAnimation sceneAnimation;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.e("tasklist oncreate");
        // The theme is picked from the readType setting before the layout is inflated, so the
        // inflated views use it.
        if (SPUtils.getBoolean(this, "setting", "readType")) {
            setTheme(R.style.AppThemeRightDark);
        } else {
            setTheme(R.style.AppThemeRightLight);
        }
        view = LayoutInflater.from(this).inflate(R.layout.activity_tasklist,
                null);
        setContentView(view);
        // Fills the @InjectView fields. initView and initListeners read those fields, so this call
        // has to come first.
        ButterKnife.inject(this);
        initView();
        // The time button is checked before initListeners registers the group listener, so this
        // sends no request. The first load happens in onResume, and sortType already defaults to
        // SORT_TIME.
        btnSortTime.setChecked(true);
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume clears the list and fetches it again from page 1.
        curPage = 1;
        mListAdapter.clear();
        getTaskList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.e("tasklist onstop");
    }

    @SuppressLint("InflateParams")
    private void initView() {
        int[] anims = new int[27];
        for (int i = 0; i < 27; i++) {
            // consecutive frame drawable resource ids
            anims[i] = R.drawable.refresh_frame_00 + i;
        }
        // Built only once, so a second initView call would keep the existing animation.
        if (sceneAnimation == null) {
            sceneAnimation = new SceneAnimation(lanerImageView, anims, 200, 500);
        }
        mTaskList = (PullToRefreshListView) findViewById(R.id.taskactivity_list);
        // This image view is inflated only to take its background AnimationDrawable. The view
        // itself is not attached anywhere; the drawable is handed to the list's loading layout.
        ImageView refreshImg = (ImageView) LayoutInflater.from(mContext)
                .inflate(R.layout.refresh_loading_img, null)
                .findViewById(R.id.refresh_img);
        drawable = (AnimationDrawable) refreshImg.getBackground();
        // BOTH enables pull-down, handled by onPullDownToRefresh, and pull-up, handled by
        // onPullUpToRefresh. The next line blocks scrolling while a refresh runs.
        mTaskList.setMode(PullToRefreshBase.Mode.BOTH);
        mTaskList.setScrollingWhileRefreshingEnabled(false);
        mTaskList.setOnRefreshListener(this);
        mTaskList.setShowIndicator(false);
        mTaskList.getLoadingLayoutProxy().setLoadingDrawable(drawable);
        ListView listView = mTaskList.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                MyLog.e("item click");
                // Takes the item from the adapter the click reports, so the position is read in
                // that adapter's terms.
                TaskBean bean = (TaskBean) parent.getAdapter().getItem(position);
                // The task opens as the user's own only when the user is logged in and the task
                // owner id equals the stored user id. Because && short-circuits, the stored id is
                // parsed only when logged in, and parseInt throws if that value is not numeric.
                if (SPUtils.getBoolean(mContext, "USER_DATA",
                        "my_islogin")
                        && bean.getTaskUserID() == Integer.parseInt(SPUtils
                                .getString(mContext, "USER_DATA",
                                        "my_user_id"))) {
                    startActivity(new Intent(mContext,
                            TaskDetailActivity.class).putExtra("taskID",
                            bean.getTaskID()).putExtra("isMineTask", true));
                } else {
                    startActivity(new Intent(mContext,
                            TaskDetailActivity.class).putExtra("taskID",
                            bean.getTaskID()));
                }
            }
        });
        mListAdapter = new TaskAdapter(mContext, R.layout.listitem_task);
        listView.setAdapter(mListAdapter);

        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        mTaskList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every change of scroll state unlocks row animations in the adapter.
                mListAdapter.setAnimationsLocked(false);
                // Only when scrolling comes to rest with the taskPlay setting on does the handler
                // re-flag the middle row.
                if (scrollState == SCROLL_STATE_IDLE
                        && SPUtils.getBoolean(TaskListActivity.this,
                                "setting", "taskPlay")) {
                    handler.sendEmptyMessage(SCROLL_STOP);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                iconPosition = visibleItemCount / 2 + firstVisibleItem;
            }
        });
    }

    private void initListeners() {
        // btn_finish routes to onClick, which closes the screen with the swipe-back slide.
        findViewById(R.id.btn_finish).setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_finish:
            getSwipeBackLayout().scrollToFinishActivity();
            break;

        default:
            break;
        }
    }

    /**
     * Maps the checked button to a sort type, then reloads from page 1. An id that matches none of
     * the four buttons keeps the previous sortType but still reloads.
     */
    private final RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == btnSortTime.getId()) {
                sortType = TaskAdapter.SORT_TIME;
            } else if (checkedId == btnSortLocation.getId()) {
                sortType = TaskAdapter.SORT_LOCATION;
            } else if (checkedId == btnSortMoney.getId()) {
                sortType = TaskAdapter.SORT_MONEY;
            } else if (checkedId == btnSortSincerity.getId()) {
                sortType = TaskAdapter.SORT_SINCERITY;
            }
            // The adapter gets the new sort and is emptied before the request, so the pages that
            // follow append to a fresh list.
            mListAdapter.changeSort(sortType);
            mListAdapter.clear();
            curPage = 1;
            getTaskList();
        };
    };

    /**
     * Posts one page request. The result is not applied here: on success it is handed to the
     * handler. The progress dialog is dismissed on success and on failure.
     */
    private void getTaskList() {
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("requestType", sortType + "");
        // Only a location sort sends the stored longitude and latitude, read as strings from
        // USER_DATA.
        if (sortType == TaskAdapter.SORT_LOCATION) {
            params.put("longitude", SPUtils.getString(this, "USER_DATA",
                    "userLongitude"));
            params.put("latitude", SPUtils.getString(this, "USER_DATA",
                    "userLatitude"));
        }
        // The page number is sent as a string, like requestType above.
        params.put("curPage", curPage + "");
        MyHttp.newInstance(this).post(MyHttp.GET_TASK_LIST, params,
                new MyJsonHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        // The response object is not parsed in this callback; it is passed on as a
                        // LIST_JSON message.
                        Message message = new Message();
                        message.what = LIST_JSON;
                        message.obj = response;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        // a failed pull-up asks for the same page next time
                        if (curPage > 1)
                            curPage--;
                    }
                });
    }

    /**
     * Ends the pull animation and the list's refreshing state. This message is sent 1500 ms after
     * every pull, whether or not the request has finished.
     */
    private static final int SCROLL_LOADED = 22;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SCROLL_LOADED:
                drawable.stop();
                mTaskList.onRefreshComplete();
                break;
            case LIST_JSON:
                JSONObject mjs = (JSONObject) msg.obj;
                try {
                    // The response reports the requested page and the total page count. A page
                    // past the total adds nothing and only shows a toast: curPage 4 with totalPage
                    // 3 stops here, while 3 of 3 is parsed.
                    if (mjs.getJSONObject("object").getInt("curPage") > mjs
                            .getJSONObject("object").getInt("totalPage")) {
                        Toast.makeText(TaskListActivity.this, "没有更多内容了",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Each element becomes one TaskBean, appended in order. Keys read directly
                    // with get* are required: a missing one throws JSONException, which ends the
                    // loop but keeps the beans already added. Keys checked with has are optional,
                    // and the user name and photo fall back to empty strings.
                    JSONArray array = mjs.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        TaskBean bean = new TaskBean();
                        bean.setTaskID(jsonObject.getInt("taskId"));
                        bean.setTaskTitle(jsonObject.getString("taskcount"));
                        bean.setTaskFileUrl(jsonObject.getString("taskFilePath"));
                        bean.setTaskMoney(jsonObject.getInt("taskReward"));
                        bean.setTaskLatitude(jsonObject.getString("taskLatitude"));
                        bean.setTaskLongtitude(jsonObject
                                .getString("taskLongitude"));
                        if (jsonObject.has("taskState"))
                            bean.setTaskState(jsonObject.getInt("taskState"));
                        bean.setTaskUserID(jsonObject.getInt("taskUserid"));
                        if (jsonObject.has("showDate"))
                            bean.setTaskTime(jsonObject.getString("showDate"));
                        bean.setTaskPayType(jsonObject.getInt("taskpayType"));
                        if (jsonObject.has("userName"))
                            bean.setTaskUserName(jsonObject
                                    .getString("userName"));
                        else
                            bean.setTaskUserName("");
                        if (jsonObject.has("userPhoto"))
                            bean.setTaskUserIconUrl(jsonObject
                                    .getString("userPhoto"));
                        else
                            bean.setTaskUserIconUrl("");
                        if (jsonObject.has("distance"))
                            bean.setTaskDistance(jsonObject
                                    .getDouble("distance"));
                        if (jsonObject.has("userPaymentStar"))
                            bean.setTaskUserPaymentStar(jsonObject
                                    .getInt("userPaymentStar"));
                        if (jsonObject.has("collectionStatus"))
                            bean.setTaskCollectionStatus(jsonObject
                                    .getInt("collectionStatus"));
                        mListAdapter.add(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case SCROLL_STOP:
                // Marks the adapter's row at iconPosition with the listening icon.
                for (int i = 0; i < mListAdapter.getCount(); i++) {
                    if (i == iconPosition) {
                        mListAdapter.getItem(i).setListenIcon(true);
                    } else {
                        mListAdapter.getItem(i).setListenIcon(false);
                    }
                }
                // Redraws the rows so each one shows its new flag; only the row at iconPosition
                // ends up flagged.
                mListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        };
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Sets the current date and time, abbreviated, as the last-updated label in the pull
        // header.
        String label = DateUtils.formatDateTime(this,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        drawable.start();
        // The same reset as a sort change: back to page 1, an empty adapter, then the request.
        curPage = 1;
        mListAdapter.clear();
        getTaskList();
        // The animation is stopped by this timed message, not by the response.
        handler.sendEmptyMessageDelayed(SCROLL_LOADED, 1500);
    };

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Incremented before the request. A past-the-end fetch still leaves curPage advanced; a
        // failed one steps it back.
        curPage++;
        getTaskList();
        drawable.start();
        handler.sendEmptyMessageDelayed(SCROLL_LOADED, 1500);
    };
}
