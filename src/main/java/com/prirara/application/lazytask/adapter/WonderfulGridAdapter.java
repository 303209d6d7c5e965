/*
 * Fills grid cells from TaskBean entries with the poster's avatar and name, the won and comment
 * counts, and the task title. Each cell's sound area streams the task's audio file through
 * RecorderHelper while animating the speaker icon. Every bind also calls runEnterAnimation, which
 * slides a cell up from one screen height below only when its position is beyond every position
 * already animated, so cells animate only on their first appearance. setAnimationsLocked turns
 * this off and setDelayEnterAnimation picks staggered or simultaneous starts; both are read at
 * bind time and affect only cells bound afterwards.
 */
package com.prirara.application.lazytask.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseApplication;
import com.prirara.application.lazytask.bean.TaskBean;
import com.prirara.application.lazytask.util.RecorderHelper;
import com.prirara.application.lazytask.util.UIUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.widget.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WonderfulGridAdapter extends BaseAdapter{
    Context context;
    LayoutInflater inflater;
    List<TaskBean> beans=new ArrayList<TaskBean>();
    MediaPlayer mediaPlayer;
    /**
     * Highest position that has run the enter animation; the starting value of -1 lets position 0
     * animate on the first bind.
     */
    private int lastAnimatedPosition = -1;
    private boolean animationsLocked = false;
    private boolean delayEnterAnimation = true;
    public WonderfulGridAdapter(Context context,List<TaskBean> beans,MediaPlayer mediaPlayer){
        this.context=context;
        this.beans=beans;
        inflater=LayoutInflater.from(context);
        this.mediaPlayer=mediaPlayer;
    }
    public int getCount() {
        return beans.size();
    }
    public Object getItem(int position) {
        return beans.get(position);
    }
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder;
        final Holder itemHolder ;
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.item_wonderful_grid, null);
            holder.crown = (ImageView) view.findViewById(R.id.img_crown_1);
            holder.icon = (BezelImageView) view.findViewById(R.id.img_wonderful_item_header);
            holder.name= (TextView) view.findViewById(R.id.item_won_name);
            holder.wonCount = (TextView) view.findViewById(R.id.item_won_won_count_txt);
            holder.commentCount = (TextView) view.findViewById(R.id.item_won_comm_count_txt);
            holder.content = (TextView) view.findViewById(R.id.item_won_content_txt);
            holder.sound = (ImageView) view.findViewById(R.id.item_won_img_task_audio);
            
            holder.soundView = view.findViewById(R.id.item_won_img_task_audio_view);
            
            view.setTag(holder);
        }else{
            holder = (Holder) view.getTag();
        }
        // The crown is hidden on every bind, so recycled cells never keep it visible.
        holder.crown.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/" + beans.get(position).getTaskUserIconUrl(), holder.icon, BaseApplication.displayImageOptions);
        holder.name.setText(beans.get(position).getTaskUserName());
        // Concatenating with an empty string turns the count into text before it is passed to
        // setText.
        holder.wonCount.setText(beans.get(position).getTaskWonCount()+"");
        holder.commentCount.setText(beans.get(position).getTaskCommentCount()+"");
        holder.content.setText(beans.get(position).getTaskTitle());
        
        // The anonymous listener needs a final reference, and holder is assigned in two branches,
        // so it is copied into itemHolder.
        itemHolder = holder;
        holder.soundView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Assigning the animation resource on each click makes the background an
				// AnimationDrawable, which the following cast requires.
				itemHolder.sound.setBackgroundResource(R.drawable.anim_item_recorder_play);
				final AnimationDrawable drawable = (AnimationDrawable) itemHolder.sound.getBackground();
				
				RecorderHelper.playOnline(context, beans.get(position).getTaskFileUrl(), drawable, new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Stopping and selecting frame 0 resets the speaker icon to its first
						// frame once playback ends.
						drawable.stop();
						drawable.selectDrawable(0);
					}
				});
			}
		});
        
        runEnterAnimation(view,position);
        
        return view;
    }
    
    public void setAnimationsLocked(boolean animationsLocked) {
        this.animationsLocked = animationsLocked;
    }
    public void setDelayEnterAnimation(boolean delayEnterAnimation) {
        this.delayEnterAnimation = delayEnterAnimation;
    }
    private void runEnterAnimation(View view, int position) {
        // When locked, cells appear in place and lastAnimatedPosition stays unchanged, so after
        // unlocking, positions not yet reached still animate.
        if (animationsLocked) return;
        // Example: after cells 0 to 9 have animated, scrolling back to cell 3 shows it without
        // animation, while binding cell 10 animates it and raises the marker to 10.
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setTranslationY(UIUtils.getScreenHeight(context));
            // With the delay enabled each cell waits 20 ms per position, so position 5 starts
            // after 100 ms; it then moves to its resting place over 500 ms on a decelerating
            // curve.
            view.animate()
                    .setStartDelay(delayEnterAnimation ? 20 * position
                            : 0)
                    .translationY(0).setInterpolator(new DecelerateInterpolator(2.f))
                    .setDuration(500).start();
        }
    }
    class Holder
    {
        ImageView crown;
        BezelImageView icon;
        TextView name;
        TextView wonCount;
        TextView commentCount;
        TextView content;
        ImageView sound;
        View soundView;
    }
}
