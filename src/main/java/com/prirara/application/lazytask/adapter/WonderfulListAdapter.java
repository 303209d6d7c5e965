/*
 * Adds a one-time slide-up entry animation to a QuickAdapter list. getView lets the superclass
 * build the row, then animates it up from one screen height below when its position exceeds the
 * highest one already animated. The lock and staggered-delay switches are read on each bind, so
 * changing them affects only rows bound afterwards.
 */
package com.prirara.application.lazytask.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.prirara.application.framework.base.BaseAdapterHelper;
import com.prirara.application.framework.base.QuickAdapter;
import com.prirara.application.lazytask.util.UIUtils;

public class WonderfulListAdapter extends QuickAdapter<Object> {
	private int lastAnimatedPosition = -1;
    private boolean animationsLocked = false;
    private boolean delayEnterAnimation = true;
	public WonderfulListAdapter(Context context, int layoutResId) {
		super(context, layoutResId);
		
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The animation is applied after the superclass returns the row, so new and recycled views
        // are handled the same way.
        View view = super.getView(position, convertView, parent);
        runEnterAnimation(view, position);
        return view;
    }
	
	@Override
	protected void convert(BaseAdapterHelper helper, Object item) {
		
		
	}
	public void setAnimationsLocked(boolean animationsLocked) {
        this.animationsLocked = animationsLocked;
    }

    public void setDelayEnterAnimation(boolean delayEnterAnimation) {
        this.delayEnterAnimation = delayEnterAnimation;
    }
	
	private void runEnterAnimation(View view, int position) {
        if (animationsLocked){
        	 return;
        }
        
        // Rows at or below lastAnimatedPosition, such as ones revisited while scrolling back,
        // appear without animation; position 4 with the delay enabled starts after 80 ms.
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setTranslationY(UIUtils.getScreenHeight(context));
            view.animate()
                    .setStartDelay(delayEnterAnimation ? 20 * position
                            : 0)
                    .translationY(0).setInterpolator(new DecelerateInterpolator(2.f))
                    .setDuration(500).start();
        }
    }
	
	
}
