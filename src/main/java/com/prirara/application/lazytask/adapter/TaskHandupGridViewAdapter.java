/*
 * Fills the grid of users who raised a hand. Each cell shows one GridHandupBean: the avatar,
 * loaded from the server, and the name. Rows are reused through a Holder stored as the view's tag.
 */
package com.prirara.application.lazytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseApplication;
import com.prirara.application.lazytask.bean.GridHandupBean;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.widget.BezelImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 举手用户宫格：头像和昵称
 */
public class TaskHandupGridViewAdapter extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * The empty list is overwritten by the constructor with the caller's list, which the adapter
	 * shares, so changes to it show after notifyDataSetChanged.
	 */
	List<GridHandupBean> beans = new ArrayList<GridHandupBean>();

	public TaskHandupGridViewAdapter(Context context, List<GridHandupBean> beans) {
		inflater = LayoutInflater.from(context);
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public GridHandupBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Inflated with no parent and built only when no recycled row is given.
			convertView = inflater.inflate(R.layout.item_handup_grid, null);
			holder.header = (BezelImageView) convertView.findViewById(R.id.item_handup_header);
			holder.name = (TextView) convertView.findViewById(R.id.item_handup_name);
			// Storing the holder lets a recycled row be rebound without looking its views up
			// again.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// headerIcon is a path relative to the server address, joined with "/".
		ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/" + beans.get(position).getHeaderIcon(), holder.header, BaseApplication.displayImageOptions);
		holder.name.setText(beans.get(position).getName());
		return convertView;
	}

	/**
	 * Views of one grid cell, filled once per inflated row.
	 */
	public class Holder {
		//头像
		BezelImageView header;
		//昵称
		TextView name;
	}
}
