/*
 * Binds a list of GridHandupBean entries to rows that show an avatar, a name and a duration. Each
 * row gets three click actions: the avatar opens TAInformationActivity for that user, and the chat
 * icon opens ChatActivity with the user's details plus the task id and TaskBean. The audio area
 * streams the entry's sound URL through RecorderHelper while animating the listen icon. setTaskId
 * and setTaskBean only store values that the chat click reads later, so until they are called the
 * chat intent carries taskId 0 and a null bean.
 */
package com.prirara.application.lazytask.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseApplication;
import com.prirara.application.lazytask.bean.GridHandupBean;
import com.prirara.application.lazytask.bean.TaskBean;
import com.prirara.application.lazytask.ui.ChatActivity;
import com.prirara.application.lazytask.ui.TAInformationActivity;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.RecorderHelper;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TaskVoiceCommentAdapter extends  BaseAdapter{

	LayoutInflater inflater;
	
	List<GridHandupBean > beans= new ArrayList<GridHandupBean>();
    Context context;
    MediaPlayer mediaPlayer;
    /**
     * Stays 0 unless setTaskId is called; it is read when a chat button is clicked, not when the
     * row is bound, so a later call still reaches rows already on screen.
     */
    private int taskId = 0;
    private TaskBean bean;
    
    public TaskVoiceCommentAdapter(Context context,List<GridHandupBean > beans,MediaPlayer mediaPlayer)
    {
    	inflater = LayoutInflater.from(context);
    	this.beans=beans;
    	this.context = context;
    	this.mediaPlayer=mediaPlayer;
    }
    
    public void setTaskId(int taskId){
    	this.taskId = taskId;
    }
    
    public void setTaskBean(TaskBean bean){
    	this.bean = bean;
    }
    
	@Override
	public int getCount() {

		return beans.size();
	}

	@Override
	public Object getItem(int position) {

		return  beans.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;
		final Holder itemHolder;
		
		// Only a freshly inflated row looks up its child views; recycled rows reuse the Holder
		// stored as the view's tag, which avoids repeated findViewById calls.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.listitem_task_my_angle , null);
			holder.header = (ImageView) convertView.findViewById(R.id.task_voice_comment_header);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.timeCount = (TextView) convertView.findViewById(R.id.time_count);
			holder.chatBtn = (ImageView) convertView.findViewById(R.id.dialog_btn);
			holder.listenBtn = (ImageView) convertView.findViewById(R.id.audio);
			holder.audioView = convertView.findViewById(R.id.audio_view);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/"+ beans.get(position).getHeaderIcon(), holder.header, BaseApplication.displayImageOptions);
		holder.name.setText(beans.get(position).getName());
		// Appends a double-quote mark to the count, so a value of 12 shows as 12".
		holder.timeCount.setText(beans.get(position).getTimeCount() + "\"");
		
		// Listeners are attached again on every bind because a recycled row would otherwise keep a
		// listener that captured the position it was first bound to.
		holder.header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context , TAInformationActivity.class).putExtra("userId", beans.get(position).getId()));
			}
		});
		
		holder.chatBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context , ChatActivity.class);
				intent.putExtra("userId", beans.get(position).getId());
				intent.putExtra("userName",beans.get(position).getName());
				intent.putExtra("userIcon", beans.get(position).getHeaderIcon());
				intent.putExtra("soundUrl", beans.get(position).getSoundUrl());
				intent.putExtra("taskId", taskId);
				intent.putExtra("taskBean", bean);
				
				context.startActivity(intent);
			}
		});
		
		// The anonymous listener needs a final reference, and holder is assigned in two branches,
		// so it is copied into the final itemHolder.
		itemHolder = holder;
		holder.audioView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Setting this resource on each click gives listenBtn an AnimationDrawable
				// background, which the cast on the next line depends on.
				itemHolder.listenBtn.setBackgroundResource(R.drawable.anim_item_recorder_play);
				final AnimationDrawable drawable = (AnimationDrawable) itemHolder.listenBtn.getBackground();
				
				MyLog.e("url====" + beans.get(position).getSoundUrl());
				RecorderHelper.playOnline(context, beans.get(position).getSoundUrl(), drawable, new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						// On completion the animation is stopped and rewound to frame 0, so the
						// icon returns to its idle look.
						drawable.stop();
						drawable.selectDrawable(0);
					}
				});
			}
		});
		
		return convertView;
	}

	public class Holder{
		//头像
		ImageView header;
		//姓名
		TextView  name;
		//话多时长
		TextView timeCount;
		//对话按钮
		ImageView chatBtn;
		//听话按钮
		ImageView listenBtn;
		// clickable area that starts playback
		View audioView;
	}
}
