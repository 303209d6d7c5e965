/*
 * Binds a list of recorded voice chat messages to rows, showing each either as the current user's
 * bubble on the right or the other party's on the left. Each row gets an avatar, a duration label
 * and a tap-to-play animation. getView picks the side by comparing the message's user id with the
 * id SPUtils returns for the stored user data. Playback goes to RecorderHelper together with the
 * row's AnimationDrawable. The other party's avatar path is shared adapter state set through
 * setIcon, which redraws every row.
 */
package com.prirara.application.lazytask.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseApplication;
import com.prirara.application.lazytask.bean.ChattingDataBaseBean;
import com.prirara.application.lazytask.util.RecorderHelper;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.widget.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
	
	/**
	 * Backing list held by reference, so changes made by the caller show up after
	 * notifyDataSetChanged.
	 */
	List<ChattingDataBaseBean> messages;
	LayoutInflater inflater;
	Context context;
	/**
	 * Image path for the other party's avatar, used only by left-side rows; it stays null until
	 * setIcon is called.
	 */
	String iconPath;
	
	MediaPlayer mediaPlayer;
	public ChatMessageAdapter(Context context,List<ChattingDataBaseBean> messages){
		this.messages = messages;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so hiding one side never
		// carries over into a recycled row.
		Holder holder = new Holder();
		View view = inflater.inflate(R.layout.chatting_item_layout, null);
		
		//my chatting data
		holder.rightLinearLayout = (LinearLayout) view.findViewById(R.id.chatting_item_right);
	    holder.rightBezelImageView = (BezelImageView) view.findViewById(R.id.chatting_item_right_chat_header);
	    holder.rightTextView = (TextView) view.findViewById(R.id.chatting_item_right_time_count);
	    holder.rightPlayLinearLayout = (LinearLayout) view.findViewById(R.id.chatting_item_right_message);
	    holder.rightRecorder = (ImageView) view.findViewById(R.id.chatting_item_right_audio);
	    
	    //others chatting data
	    holder.leftLinearLayout = (LinearLayout) view.findViewById(R.id.chatting_item_left);
	    holder.leftBezelImageView = (BezelImageView) view.findViewById(R.id.chatting_item_left_chat_header);
	    holder.leftTextView = (TextView) view.findViewById(R.id.chatting_item_left_time_count);
	    holder.leftPlayLinearLayout = (LinearLayout) view.findViewById(R.id.chatting_item_left_message);
	    holder.leftRecorder = (ImageView) view.findViewById(R.id.chatting_item_left_audio);
	    
	    // Messages whose sender id equals the id stored under USER_DATA / my_user_id are drawn on
	    // the right; every other sender is drawn on the left.
	    if(messages.get(position).getUserId().equals(SPUtils.getString(context, "USER_DATA", "my_user_id"))){
	    	holder.leftLinearLayout.setVisibility(View.GONE);
	    	// The own avatar URL is the server address joined with "/" and the stored icon path,
	    	// so that path must be relative to the server.
	    	ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/" + SPUtils.getString(context, "USER_DATA", "my_icon_url"), holder.rightBezelImageView, BaseApplication.displayImageOptions);
	    	
	    		// The duration label is the time count followed by an apostrophe, so a count of 12
	    		// shows as 12'.
	    		holder.rightTextView.setText(new StringBuilder(
							String.valueOf(messages
									.get(position)
									.getTimeCount())).append("'").toString());
	    	// The cast requires the audio view's background in the layout to be an
	    	// AnimationDrawable; any other drawable throws ClassCastException here.
	    	final AnimationDrawable animationDrawable = (AnimationDrawable) holder.rightRecorder.getBackground();
	    	// position is final so the listener still plays this row's file when tapped later; on
	    	// completion the animation stops and snaps back to frame 0, its idle look.
	    	holder.rightPlayLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					RecorderHelper.playRecord(messages.get(position).getFileUrl(), animationDrawable, new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							animationDrawable.stop();
							animationDrawable.selectDrawable(0);
						}
					});
				}
			});
	    }else{
	    	holder.rightLinearLayout.setVisibility(View.GONE);
	    	// The left avatar uses iconPath exactly as given, with no server prefix, unlike the
	    	// right avatar.
	    	ImageLoader.getInstance().displayImage(iconPath, holder.leftBezelImageView, BaseApplication.displayImageOptions);
	    	holder.leftTextView.setText(new StringBuilder(String.valueOf(messages.get(position).getTimeCount())).append("'").toString());
	    	final AnimationDrawable animationDrawable = (AnimationDrawable) holder.leftRecorder.getBackground();
	    	holder.leftPlayLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					RecorderHelper.playRecord(messages.get(position).getFileUrl(), animationDrawable, new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							animationDrawable.stop();
							animationDrawable.selectDrawable(0);
						}
					});
				}
			});
	    }
		
		return view;
	}

	/**
	 * Holds both halves of the row; one half is hidden per message, depending on the sender.
	 */
	public class Holder{
		LinearLayout rightLinearLayout,leftLinearLayout;
		BezelImageView rightBezelImageView,leftBezelImageView;
		TextView rightTextView,leftTextView;
		ImageView rightRecorder,leftRecorder;
		LinearLayout rightPlayLinearLayout,leftPlayLinearLayout;
	}

	/**
	 * Stores the peer's icon path and calls notifyDataSetChanged so that left-side rows rebind
	 * with the new avatar.
	 */
	public void setIcon(String userIcon) {
		iconPath = userIcon;
		notifyDataSetChanged();
	}
}
