/*
 * Shows a list of user messages, one freshly inflated row per position. Each row holds the time
 * and content as one line of text, a read or unread marker, and an icon chosen by the message
 * type.
 */
package com.prirara.application.lazytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.bean.MyMessageBean;

import java.util.ArrayList;
import java.util.List;

public class MineMessageListAdapter extends BaseAdapter {

	/**
	 * The empty list here is always replaced by the constructor's argument.
	 */
	List<MyMessageBean> beans = new ArrayList<MyMessageBean>();
	LayoutInflater inflater;
	Context context;
	
	public MineMessageListAdapter(Context context,List<MyMessageBean> beans){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates a new row on each call without reusing convertView, so no earlier row's icons
		// carry over.
		View view = inflater.inflate(R.layout.listitem_message, null);
		
		TextView textView = (TextView) view.findViewById(R.id.txt_message_content);
		// Time and content are joined with three spaces into a single text.
		textView.setText(new StringBuilder(String.valueOf(beans.get(position).getTime())).append("   ").append(beans.get(position).getContent()).toString());
		
		ImageView imageView = (ImageView) view.findViewById(R.id.mine_msg_type);
		ImageView isRead = (ImageView) view.findViewById(R.id.img_message_icon);
		// Only isRead == 1 counts as read; any other value shows the unread icon.
		if(beans.get(position).getIsRead()==1){
			isRead.setImageResource(R.drawable.ic_message_read);
		}else{
			isRead.setImageResource(R.drawable.ic_message_unread);
		}
		
		// Types 1, 2 and 3 pick an official, system or chat icon; any other type keeps whatever
		// image the layout sets.
		switch (beans.get(position).getType()) {
		case 1:
			imageView.setImageResource(R.drawable.icon_official_msg);
			break;
			
		case 2:
			imageView.setImageResource(R.drawable.icon_system_msg);
			break;
			
		case 3:
			imageView.setImageResource(R.drawable.icon_chatting);
			break;

		default:
			break;
		}
		return view;
	}

	
}
