/*
 * Lists tasks as rows of "time  title" with a state icon, recycling rows through a view holder. A
 * single flag switches the icon set between tasks the user posted and tasks the user applied for.
 * In the second mode, state 2 is further split by whether the task went to this user. The flag can
 * only be cleared, through isnotmine, so that call must come before the list is shown.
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
import com.prirara.application.lazytask.bean.TaskBean;

import java.util.ArrayList;
import java.util.List;

public class MineTaskListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<TaskBean> beans = new ArrayList<TaskBean>();
	/**
	 * true means the user's own posted tasks; false means tasks the user applied for.
	 */
	boolean minetask=true;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a fresh row is inflated and looked up; a recycled row reuses the holder stored in
		// its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.listitem_minetask, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.mine_txt_task_title);
			holder.stateImageView = (ImageView) convertView
					.findViewById(R.id.item_mine_task_state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The title line is the task time, two spaces, then the title.
		holder.textView.setText(new StringBuilder(String.valueOf(beans.get(position)
				.getTaskTime())).append("  ").append(beans.get(position).getTaskTitle()).toString());
		// Posted-task icons: 1 submitted, 2 in progress, 3 complete, 4 cancelled.
		if(minetask){
			switch (beans.get(position).getTaskState()) {
			case 1:
				holder.stateImageView.setImageResource(R.drawable.icon_task_submit);
				break;
			case 2:
				holder.stateImageView.setImageResource(R.drawable.icon_task_ing);
				break;
			case 3:
				holder.stateImageView.setImageResource(R.drawable.icon_task_complete);
				break;
				
			case 4:
				holder.stateImageView.setImageResource(R.drawable.icon_task_cancel);
				break;
			default:
				break;
			}
		}else{
			// Applied-task icons: 1 pending, 2 success or failure, 3 complete, 4 cancelled.
			switch (beans.get(position).getTaskState()) {
			case 1:
				holder.stateImageView.setImageResource(R.drawable.icon_handup_undetermined);
				break;
			case 2:
				// In state 2, getIsMe == 1 means this user got the task; any other value shows the
				// failed icon.
				if(beans.get(position).getIsMe()==1){
					holder.stateImageView.setImageResource(R.drawable.icon_handup_success);
				}else {
					holder.stateImageView.setImageResource(R.drawable.icon_handup_failed);
				}
				break;
			case 3:
				holder.stateImageView.setImageResource(R.drawable.icon_task_complete);
				break;
				
			case 4:
				holder.stateImageView.setImageResource(R.drawable.icon_task_cancel);
				break;
			default:
				break;
			}
		}
		
		return convertView;
	}

	public MineTaskListAdapter(Context context, List<TaskBean> beans) {
		this.context = context;
		this.beans = beans;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Switches to the applied-task icon set; there is no call that switches back.
	 */
	public void isnotmine(){
		minetask=false;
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

	class Holder {
		TextView textView;
		ImageView stateImageView;
	}
}
