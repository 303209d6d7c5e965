package com.prirara.application.framework.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of items that all use one row layout. Subclasses only bind an item to
 * its row in convert.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
	protected final Context context;
	private final int layoutResId;
	/**
	 * Changed only through add and clear, and both notify the list.
	 */
	private final List<T> data = new ArrayList<T>();

	public QuickAdapter(Context context, int layoutResId) {
		this.context = context;
		this.layoutResId = layoutResId;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with an item after clear and re-add.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row may be recycled, so convert must set every view, or the values of an earlier
		// item show through.
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId);
		convert(helper, getItem(position));
		return helper.getView();
	}

	public void add(T item) {
		data.add(item);
		// Each add notifies the list on its own.
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * Binds the item to the row held by the helper.
	 */
	protected abstract void convert(BaseAdapterHelper helper, T item);
}
