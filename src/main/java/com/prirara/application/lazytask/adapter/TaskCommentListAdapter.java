/*
 * Shows task comments as rows and handles the like action. getView binds one TaskCommentBean per
 * row: it loads the avatar from the server, renders emoji tags in the text as images, and colours
 * the like count by zanStatus. A tap on the count checks the liked flag and then the stored login
 * flag, and either warns, opens login, or posts a like. A reply with statusCode 100 updates that
 * same bean and calls notifyDataSetChanged, so the row redraws from its own data.
 */
package com.prirara.application.lazytask.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseApplication;
import com.prirara.application.lazytask.bean.TaskCommentBean;
import com.prirara.application.lazytask.ui.LoginActivity;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.prirara.application.lazytask.widget.BezelImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务评论列表：头像、昵称、时间、带表情的评论内容和点赞数，点赞数可点击点赞
 */
public class TaskCommentListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	/**
	 * The empty list is replaced in the constructor by the caller's list, which the adapter
	 * shares.
	 */
	List<TaskCommentBean> beans = new ArrayList<TaskCommentBean>();

	public TaskCommentListAdapter(Context context, List<TaskCommentBean> beans) {
		this.context = context;
		this.beans = beans;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.listitem_task_comment, null);
			holder.header = (BezelImageView) convertView.findViewById(R.id.item_comment_header);
			holder.name = (TextView) convertView.findViewById(R.id.item_comment_name);
			holder.time = (TextView) convertView.findViewById(R.id.item_comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.item_comment_content);
			holder.zan = (TextView) convertView.findViewById(R.id.item_comment_zan);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Final so the click listener below acts on the bean this row was bound to.
		final TaskCommentBean bean = beans.get(position);
		// The avatar field holds a path relative to the server, joined with "/".
		ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/" + bean.getHeader(), holder.header, BaseApplication.displayImageOptions);
		holder.name.setText(bean.getName());
		holder.time.setText(bean.getDate());
		// Emoji tags become image spans; see handler.
		holder.content.setText(handler(bean.getComment()));
		// 已赞显示红色
		if (bean.getZanStatus() == 1) {
			holder.zan.setText("已赞 " + bean.getZanCount());
			holder.zan.setTextColor(context.getResources().getColor(R.color.text_red));
		} else {
			holder.zan.setText("赞 " + bean.getZanCount());
			holder.zan.setTextColor(context.getResources().getColor(R.color.text_grey));
		}
		// A fresh listener on each bind replaces the recycled row's old one, so taps never reach a
		// bean shown earlier.
		holder.zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status is read at tap time, so after a successful like the same row shows
				// the already-liked toast.
				if (bean.getZanStatus() == 1) {
					Toast.makeText(context, "您已经赞过了", Toast.LENGTH_SHORT).show();
				} else if (SPUtils.getBoolean(context, "USER_DATA", "my_islogin")) {
					zan(bean);
				} else {
					Toast.makeText(context, "请先登录!", Toast.LENGTH_SHORT).show();
					// logintype 1 is passed to LoginActivity for it to read.
					context.startActivity(new Intent(context, LoginActivity.class).putExtra("logintype", 1));
				}
			}
		});
		return convertView;
	}

	/**
	 * 对评论点赞，成功后本地更新点赞状态和数量
	 */
	private void zan(final TaskCommentBean bean) {
		RequestParams params = new RequestParams();
		// The stored user id is sent as the token.
		params.put("token", SPUtils.getString(context, "USER_DATA", "my_user_id"));
		// The comment id travels as taskReviewId.
		params.put("taskReviewId", bean.getCommentId());
		MyHttp.newInstance(context).post(MyHttp.COMMENT_ZAN, params, new MyJsonHandler(context) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only a body statusCode of 100 counts as success; any other value leaves the
					// bean unchanged, and a missing key ends in the caught JSONException.
					if (response.getInt("statusCode") == 100) {
						bean.setZanStatus(1);
						bean.setZanCount(bean.getZanCount() + 1);
						// Redraws the list from the updated bean: "已赞" in red with the count plus
						// one.
						notifyDataSetChanged();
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

	/**
	 * 把内容中的 "[name.png]" 换成 assets 中 face/png/ 下的表情图片
	 */
	private SpannableStringBuilder handler(String content) {
		// Spans are set on a copy of the text, so the match offsets from the original string line
		// up with it.
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		String regex = "(\\[)([a-z]*)(.png\\])"; // 正则表达式，用来判断消息内是否有表情
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) { // 如果有表情,则添加表情
			String tempText = m.group();
			// Strips the brackets; for "hi[smile.png]!" the match is "[smile.png]" at 2 to 13,
			// giving the asset face/png/smile.png.
			String png = tempText.substring("[".length(), tempText.length() - "]".length());
			try {
				InputStream in = context.getAssets().open("face/png/" + png);
				// The ImageSpan draws the bitmap over exactly the matched characters, and
				// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside it.
				sb.setSpan(new ImageSpan(context, BitmapFactory
						.decodeStream(in)), m.start(),
						m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				in.close();
			} catch (IOException e) {
				// If the asset is missing, that tag stays as plain text and later tags are still
				// handled.
				e.printStackTrace();
			}
		}
		return sb;
	}

	/**
	 * One row's views, kept as the row's tag so a recycled row skips findViewById.
	 */
	public class Holder {
		//头像
		BezelImageView header;
		//昵称
		TextView name;
		//评论时间
		TextView time;
		//评论内容
		TextView content;
		//点赞数
		TextView zan;
	}
}
