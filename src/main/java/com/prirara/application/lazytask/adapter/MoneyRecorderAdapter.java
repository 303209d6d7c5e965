/*
 * Shows a list of coin account records, inflating a new row per position. Each row shows the
 * record time formatted from epoch milliseconds, an icon and a fixed label picked by the record
 * type, and the amount signed by the change flag.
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
import com.prirara.application.lazytask.bean.MoneyRecorderBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MoneyRecorderAdapter extends BaseAdapter {


	Context context;
	List<MoneyRecorderBean> beans = new ArrayList<MoneyRecorderBean>();

	/**
	 * The list comes first and the context second, the reverse of the other adapters.
	 */
	public MoneyRecorderAdapter(List<MoneyRecorderBean> beans,Context context) {
		
		this.beans = beans;
		this.context = context;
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
		
		View view = LayoutInflater.from(context).inflate(R.layout.item_moneyrecorder, null);
		TextView timeTextView = (TextView) view.findViewById(R.id.item_mon_time_txt);
		ImageView typeImageView = (ImageView) view.findViewById(R.id.item_mon_type_img);
		TextView typeTextView = (TextView)view.findViewById(R.id.item_mon_type_txt);
		TextView countTextView = (TextView)view.findViewById(R.id.item_mon_count_txt);
		
		
		// A new formatter is built per row; getTime must be a numeric string of epoch
		// milliseconds, or Long.parseLong throws NumberFormatException, and the result follows the
		// device's time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
		String time = sdf.format(new Date(Long.parseLong(beans.get(position).getTime())));
		timeTextView.setText(time);
		// Types 1 to 9 each set an icon and a label such as recharge, task published, task
		// completed, refund, sign-up reward or withdrawal; any other type leaves the layout's
		// defaults.
		switch (beans.get(position).getType()) {
		case 1:
			typeImageView.setImageResource(R.drawable.recharge);
			typeTextView.setText("冲值");
			break;
			
		case 2:
			typeImageView.setImageResource(R.drawable.release);
			typeTextView.setText("发布任务");
			break;

		case 3:
			typeImageView.setImageResource(R.drawable.accomplish);
			typeTextView.setText("完成任务");
			break;
		
		case 4:
			typeImageView.setImageResource(R.drawable.withdraw);
			typeTextView.setText("退款");
			break;
			
		case 5:
			typeImageView.setImageResource(R.drawable.diyicifabu);
			typeTextView.setText("第一次发布任务");
			break;
			
		case 6:
			typeImageView.setImageResource(R.drawable.firsttask);
			typeTextView.setText("第一次完成任务");
			break;
			
		case 7:
			typeImageView.setImageResource(R.drawable.register);
			typeTextView.setText("注册奖励");
			break;
			
		case 8:
			typeImageView.setImageResource(R.drawable.increase);
			typeTextView.setText("追加S币");
			break;
		// Case 9 has no break, but it falls only into default, which just breaks, so the result is
		// the same.
		case 9:
			typeImageView.setImageResource(R.drawable.withdraw);
			typeTextView.setText("提现");
		default:
			break;
		}
		
		// A change of 1 adds "+" and any other value adds "-", so a count of 50 shows as +50 or
		// -50.
		if(beans.get(position).getChange()==1){
			countTextView.setText("+"+beans.get(position).getCount());
		}else{
			countTextView.setText("-"+beans.get(position).getCount());
		}
		return view;
	}

    
}
