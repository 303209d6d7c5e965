package com.prirara.application.framework.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one inflated row of a QuickAdapter and caches the views found in it. It is kept as the
 * row's tag, so a recycled row reuses its helper.
 */
public class BaseAdapterHelper {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag holds the helper so that get() can find it again on a recycled row.
		convertView.setTag(this);
	}

	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new BaseAdapterHelper(context, parent, layoutId);
		}
		// A non-null convertView must have been made by this class, or the cast fails. layoutId is
		// not used here, so all rows must share one layout.
		return (BaseAdapterHelper) convertView.getTag();
	}

	/**
	 * @return the row view
	 */
	View getView() {
		return convertView;
	}

	/**
	 * Finds a view of the row by id, typed as the caller needs it.
	 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			// An id that is not found caches null and is looked up again next time.
			views.put(viewId, view);
		}
		// The cast is unchecked. A wrong type fails with ClassCastException where the caller
		// assigns the result.
		return (V) view;
	}
}
