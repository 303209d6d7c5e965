/*
 * Backs one page of the emoji grid with a list of file names. For each cell it decodes the named
 * image from assets and writes the same name into the cell's text view. Cells are recycled through
 * a ViewHolder stored as the view's tag.
 */
package com.prirara.application.lazytask.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.application.lazytask.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 表情宫格的一页。每格是一个LinearLayout：第0个子控件显示 assets 中 face/png/ 下的表情，
 * 第1个子控件是隐藏的TextView，存表情文件名，点击时由调用方读取
 */
public class FaceGVAdapter extends BaseAdapter {

	/**
	 * The caller's list itself is kept here, and its size is the cell count.
	 */
	private List<String> list;
	private Context mContext;

	public FaceGVAdapter(List<String> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so a row is built once and then reused through its tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_face, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.face_img);
			holder.tv = (TextView) convertView.findViewById(R.id.face_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// The asset is opened and decoded again on every bind, with no caching.
			InputStream in = mContext.getAssets().open("face/png/" + list.get(position));
			holder.iv.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Hidden text that lets a click handler read back which emoji file was chosen.
		holder.tv.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
