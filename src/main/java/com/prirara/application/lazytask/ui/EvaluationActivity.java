/*
 * Shows a finished task's two participants and lets the user rate the task with three star bars
 * and a text comment that can hold emoji images, then posts the rating. onCreate reads the task
 * and the other party from the intent, picks the theme, inflates the layout, binds the widgets and
 * calls init, which fills the header and builds the emoji pager. Emoji names come from the app
 * assets and are cut into pages of seventeen faces plus a delete cell. Clicking a cell inserts or
 * removes a bracketed token that is drawn as an image in the edit box. Submitting posts the
 * ratings and text, and the screen closes when the server answers status 100.
 */
package com.prirara.application.lazytask.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.adapter.FaceGVAdapter;
import com.prirara.application.lazytask.adapter.FaceVPAdapter;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.base.BaseApplication;
import com.prirara.application.lazytask.bean.TaskBean;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.RecorderHelper;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.prirara.application.lazytask.widget.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价界面
 */
public class EvaluationActivity extends BaseActivity {
    /**
     * Created in onCreate and released in onDestroy; playback on click goes through RecorderHelper
     * instead.
     */
    MediaPlayer mediaPlayer;
    @InjectView(R.id.eva_person_accept_header)
    BezelImageView acceptIconView;    //接受者头像
    @InjectView(R.id.face_linear)
    LinearLayout faceLinearLayout;    // 表情面板
    @InjectView(R.id.eva_person_post_header)
    BezelImageView postIconView;     // 发起人头像
    @InjectView(R.id.eva_information_pay)
    RatingBar payBar;               //付款情况
    @InjectView(R.id.eva_information_speed)
    RatingBar speedBar;             //任务速度
    @InjectView(R.id.eva_person_post_name)
    TextView postNameTextView;               // 任务发起人名字
    @InjectView(R.id.eva_person_accept_name)
    TextView accpetNameTextView;             // 接受者人名字
    @InjectView(R.id.eva_txt_task)
    TextView taskTextView;
    @InjectView(R.id.eva_information_attitude)
    RatingBar attitudeBar;          //态度
    @InjectView(R.id.eva_txt_money)
    TextView moneyTextView;
    @InjectView(R.id.evaluation_edittext)
    EditText editText;
    /**
     * Holds the play button from the last playback click so its background can be reset before the
     * next one; it is null until the first click.
     */
    ImageButton playButton;
    private LinearLayout mDotsLayout;
    private ViewPager mViewPager;
    private List<String> staticFacesList;//表情列表
    /**
     * Together with rows this gives a page of 6 × 3 = 18 cells: 17 hold faces and the last holds
     * the delete icon.
     */
    private int columns = 6; // 每页几列
    private int rows = 3; // 每页几行
    /**
     * Filled once by InitViewPager, one grid per page in page order, and then handed to the pager
     * adapter.
     */
    private List<View> views = new ArrayList<View>(); //表情页界面集合
    private TaskBean bean;
    /**
     * Read from the intent and left at 0 when the extra is absent; it is sent both as taskId and
     * as evaluationTaskId.
     */
    private int taskId = 0;
    private String otherName = "";
    private String otherIcon = "";
    /**
     * Decides which header slots show the current user: true puts the user in the poster slots,
     * false puts the user in the accepter slots.
     */
    private boolean isMine = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, because InitViewPager sizes and fills the pages from
        // staticFacesList.
        initStaticFaces();
        taskId = getIntent().getIntExtra("taskId", 0);
        bean = (TaskBean) getIntent().getSerializableExtra("taskBean");
        otherName = getIntent().getStringExtra("otherName");
        otherIcon = getIntent().getStringExtra("otherIcon");
        isMine = getIntent().getBooleanExtra("isMine", false);
        // The theme is set before the layout is inflated so the inflated views pick up its
        // attributes; a true readType flag selects the dark theme.
        if (SPUtils.getBoolean(this, "setting", "readType")) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppThemeLight);
        }
        view = LayoutInflater.from(this).inflate(R.layout.evaluation_layout, null);
        setContentView(view);
        mediaPlayer = new MediaPlayer();
        // Binding comes after setContentView because the views are looked up in the content just
        // set, and init relies on the bound fields.
        ButterKnife.inject(this);
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }

    private void init() {
        ((TextView) findViewById(R.id.txt_title)).setText("任务评价");
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.eva_btn_play_record_view).setOnClickListener(this);
        findViewById(R.id.btn_evaluation_submit).setOnClickListener(this);
        ((TextView) findViewById(R.id.eva_txt_task)).setText(bean.getTaskTitle());
        ((TextView) findViewById(R.id.eva_txt_money)).setText(bean.getTaskMoney() + "");
        if (isMine) {
            //任务为我发布的,即需要我评价
            ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/" +
                    SPUtils.getString(mContext, "USER_DATA", "my_icon_url"), postIconView, BaseApplication.displayImageOptions);
            postNameTextView.setText(SPUtils.getString(mContext, "USER_DATA", "my_nickname"));
            // Avatar URLs are the server address, a slash and the stored relative path, e.g. a
            // path a/b.jpg becomes SERVERS_ADD + "/a/b.jpg".
            ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/" + otherIcon, acceptIconView, BaseApplication.displayImageOptions);
            accpetNameTextView.setText(otherName);
        } else {
            //任务为我接受,即被被人评价
            ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/" +
                    SPUtils.getString(mContext, "USER_DATA", "my_icon_url"), acceptIconView, BaseApplication.displayImageOptions);
            accpetNameTextView.setText(SPUtils.getString(mContext, "USER_DATA", "my_nickname"));
            ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/" + otherIcon, postIconView, BaseApplication.displayImageOptions);
            postNameTextView.setText(otherName);
        }
        MyLog.e("aaa====" + bean.getIsCommented());
        findViewById(R.id.eva_face_img).setOnClickListener(this);
        // A click on the text box hides the emoji panel, as handled in onClick.
        editText.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
        mViewPager.setOnPageChangeListener(new PageChange());
        mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
        //初始化
        InitViewPager();
    }

    /**
     * Locks the three bars and the text box and hides the submit button; called after a successful
     * post.
     */
    private void disableEditing() {
        editText.setEnabled(false);
        speedBar.setEnabled(false);
        payBar.setEnabled(false);
        attitudeBar.setEnabled(false);
        findViewById(R.id.btn_evaluation_submit).setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches an existing evaluation for taskId. On status 100 the three integer star counts and
     * the comment text under response.object fill the bars and the edit box. Any other status, or
     * a body that fails to parse, leaves the fields as they were. The progress dialog is dismissed
     * on both success and failure.
     */
    private void getData() {
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("taskId", taskId);
        // The token sent is the stored user id from the USER_DATA preferences.
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        MyHttp.newInstance(mContext).post(MyHttp.TASK_COMMENT, params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                try {
                    if (response.getInt("statusCode") == 100) {
                        speedBar.setRating(response.getJSONObject("object").getInt("evaluationSpeedStar"));
                        payBar.setRating(response.getJSONObject("object").getInt("evaluationPaymentStar"));
                        attitudeBar.setRating(response.getJSONObject("object").getInt("evaluationAttitudeStar"));
                        editText.setText(response.getJSONObject("object").getString("evaluationCount"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressDialog.dismiss();
            }
        });
    }

    private void postData() {
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("taskId", taskId);
        // Ratings are sent as the bars' float values, e.g. 3.5 for three and a half stars, while
        // getData reads them back as integers.
        params.put("evaluationSpeedStar", speedBar.getRating());
        params.put("evaluationAttitudeStar", attitudeBar.getRating());
        params.put("evaluationPaymentStar", payBar.getRating());
        params.put("evaluationCount", editText.getText().toString());
        // The same task id goes out a second time under this key.
        params.put("evaluationTaskId", taskId);
        params.put("token", SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
        MyHttp.newInstance(mContext).post(MyHttp.TASK_DONE_COMMENT, params, new MyJsonHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                try {
                    // Only status 100 counts as success, and then the inputs are locked and the
                    // activity closes. Any other status only dismisses the dialog, so the form
                    // stays as it was for another try.
                    if (response.getInt("statusCode") == 100) {
                        Toast.makeText(mContext, "评价成功!", Toast.LENGTH_SHORT).show();
                        disableEditing();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.btn_finish:
                finish();
                break;
            case R.id.eva_btn_play_record_view:
                // The previous button's background is restored before the button is looked up
                // again, so a repeated click starts from a freshly set background.
                if (playButton != null) {
                    playButton.setBackgroundResource(R.drawable.anim_item_recorder_play);
                    playButton = null;
                }
                playButton = (ImageButton) findViewById(R.id.eva_btn_play_record);
                playButton.setBackgroundResource(R.drawable.anim_item_recorder_play);
                // The background set just above is an animation list, so this cast holds. The
                // drawable is handed to playOnline and stopped when playback completes.
                final AnimationDrawable drawable = (AnimationDrawable) playButton.getBackground();

                RecorderHelper.playOnline(this, bean.getTaskFileUrl(), drawable,
                        new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                drawable.stop();
                                RecorderHelper.release();
                            }
                        });
                break;
            case R.id.eva_face_img:
                // The keyboard is hidden first so it is not shown together with the panel. isShown
                // also takes the visibility of ancestor views into account.
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                if (faceLinearLayout.isShown()) {
                    faceLinearLayout.setVisibility(View.GONE);
                } else {
                    faceLinearLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.evaluation_edittext:
                if (faceLinearLayout != null) {
                    faceLinearLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_evaluation_submit:
                // Text made only of whitespace counts as empty, so nothing is posted until a
                // comment is written; the ratings may stay at their initial values.
                if (editText.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "请填写评价内容", Toast.LENGTH_SHORT).show();
                } else {
                    postData();
                }
                break;
        }
    }

    /**
     * Lists the file names under face/png in the assets and drops the delete icon, so that icon
     * appears only as the last cell of each page. If listing fails the list stays empty rather
     * than null, because it is created first.
     */
    private void initStaticFaces() {
        try {
            staticFacesList = new ArrayList<String>();
            String[] faces = getAssets().list("face/png");
            //将Assets中的表情名称转为字符串一一添加进staticFacesList
            for (int i = 0; i < faces.length; i++) {
                staticFacesList.add(faces[i]);
            }
            //去掉删除图片
            staticFacesList.remove("xiaochu.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化显示表情的viewpager
     */
    private void InitViewPager() {
        //获取页数
        for (int i = 0; i < getPagerCount(); i++) {
            // Pages and dots are added in the same loop, so dot i belongs to page i, which
            // PageChange relies on.
            views.add(viewPagerItem(i));
            mDotsLayout.addView(dotsItem(i));
        }

        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);

        // The first dot starts selected because the pager opens on page 0.
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    //GirdView作为ViewPager的一个Item
    private View viewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//获取系统服务，布局加载器
        View layout = inflater.inflate(R.layout.pop_gridview, null);//获取girdview的布局文件
        GridView gridview = (GridView) layout.findViewById(R.id.pop_grid);
        List<String> subList = new ArrayList<String>();
        // Page i takes faces [17i, min(17(i+1), size)). With 40 faces, page 0 gets 0–16, page 1
        // gets 17–33, and page 2 gets 34–39, which is six faces plus the delete cell.
        subList.addAll(staticFacesList.subList(position * (columns * rows - 1), (columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList.size() : (columns * rows - 1) * (position + 1)));
        /**
         * 在每个页面末尾添加一个删除按钮
         */
        subList.add("xiaochu.png");
        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);
        // 单击表情执行的操作
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The cell's second child is taken to be a TextView that holds the file name;
                    // any other cell layout throws here and the click is only logged.
                    String png = ((TextView) ((LinearLayout) view).getChildAt(1))
                            .getText().toString();
                    if (!png.contains("xiaochu")) {// 如果不是删除图标
                        insert(getFace(png));
                    } else {
                        delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return gridview;
    }

    /**
     * Replaces any selected text with the given text. The selection is removed first, which leaves
     * the cursor at the former selection start, and the text is inserted there.
     */
    private void insert(CharSequence text) {
        int iCursorStart = Selection.getSelectionStart((editText.getText()));
        int iCursorEnd = Selection.getSelectionEnd((editText.getText()));
        if (iCursorStart != iCursorEnd) {
            editText.getText().replace(iCursorStart, iCursorEnd, "");
        }
        int iCursor = Selection.getSelectionEnd((editText.getText()));
        editText.getText().insert(iCursor, text);
    }

    /**
     * 获取表情的spannableString
     *
     * @param png 表情名字
     * @return
     */
    private SpannableStringBuilder getFace(String png) {
        // The result is the bracketed file name, e.g. [ab.png], with an ImageSpan covering all of
        // it. The box therefore shows the picture while its string keeps the token that delete
        // later recognises.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            String tempText = "[" + png + "]";
            sb.append(tempText);
            // The text is appended before the asset is opened, so if opening or decoding fails the
            // plain token is still returned, without a span.
            InputStream in = getAssets().open("face/png/" + png);
            sb.setSpan(
                    new ImageSpan(this, BitmapFactory.decodeStream(in)), sb.length() - tempText.length(),
                    sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * 删除图标执行事件
     * 使用正则表达式来判断光标前是否是表情
     */
    private void delete() {
        // Works like a backspace. A selection is removed whole. With a bare cursor, a face token
        // ending right at the cursor is removed in one step, and otherwise one character is
        // removed. Nothing happens at position 0 or in an empty box.
        if (editText.getText().length() != 0) {
            int iCursorEnd = Selection.getSelectionEnd((editText.getText()));
            int iCursorStart = Selection.getSelectionStart((editText.getText()));
            if (iCursorEnd > 0) {
                if (iCursorEnd == iCursorStart) {
                    if (isDeletePng(iCursorEnd)) {// 判断删除的是否是表情
                        // st is the last token before the cursor, which isDeletePng has just shown
                        // ends at the cursor, so its length is the range to cut; e.g. hi[ab.png]
                        // with the cursor at 10 cuts from 2 to 10.
                        String st = pngName(editText.getText().toString().substring(0, iCursorEnd));
                        editText.getText().delete(iCursorEnd - st.length(),
                                iCursorEnd);
                    } else {
                        editText.getText().delete(iCursorEnd - 1, iCursorEnd);
                    }
                } else {
                    editText.getText().delete(iCursorStart, iCursorEnd);
                }
            }
        }
    }

    /**
     * Tells whether the text before cursor ends with a face token. It takes the last token found
     * before the cursor and tests whether the same number of trailing characters matches the
     * pattern whole. For [ab.png]x with the cursor at 9, the tail ab.png]x fails, so only x is
     * deleted. With no token, st is empty and the empty tail fails the pattern.
     */
    private boolean isDeletePng(int cursor) {
        String content = editText.getText().toString().substring(0, cursor);
        // Only lowercase letters are accepted in the name, and the unescaped dot accepts any
        // single character. Tokens whose names hold digits or capitals never match, so they are
        // removed one character at a time.
        String regex = "(\\[)([a-z]*)(.png\\])";
        String st = pngName(content);
        if (content.length() < st.length()) {
            return false;
        }
        content = content.substring(content.length() - st.length(),
                content.length());
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        return m.matches();
    }

    /**
     * Returns the last substring that matches the token pattern, or an empty string when there is
     * none; each find overwrites s, so earlier tokens are ignored.
     */
    private String pngName(String content) {
        String regex = "(\\[)([a-z]*)(.png\\])";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        String s = "";
        while (m.find()) {
            String tempText = m.group();
            String png = tempText.substring(0, tempText.length());
            s = png;
        }
        return s;
    }

    /**
     * Inflates one page indicator and gives it the page index as its id.
     */
    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        iv.setId(position);
        return iv;
    }

    // 获取表情的总页数
    private int getPagerCount() {
        // Ceiling division by 17: 34 faces give 2 pages, 35 give 3, and an empty list gives 0.
        int count = staticFacesList.size();
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1)
                : count / (columns * rows - 1) + 1;
    }

    /**
     * Keeps exactly one dot selected, the one at the pager's current index; this relies on dots
     * and pages having been added in matching order.
     */
    class PageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(position).setSelected(true);
        }

        /**
         * Scroll progress and scroll state changes need no handling; only the settled page moves
         * the indicator.
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

}
