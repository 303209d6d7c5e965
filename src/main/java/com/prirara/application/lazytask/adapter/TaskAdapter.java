/*
 * Binds task items to rows through QuickAdapter and slides each newly reached row up from below
 * the screen. getView lets the superclass fill the row through convert, then runs the enter
 * animation. convert shows the title, the poster's avatar and name, a tap-to-play audio preview,
 * and a detail line that depends on currentSort. changeSort replaces that mode and redraws. The
 * animation state (the highest animated position plus two switches) is shared across calls and
 * keeps each row from animating more than once.
 */
package com.prirara.application.lazytask.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.application.framework.base.BaseAdapterHelper;
import com.prirara.application.framework.base.QuickAdapter;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseApplication;
import com.prirara.application.lazytask.bean.TaskBean;
import com.prirara.application.lazytask.util.RecorderHelper;
import com.prirara.application.lazytask.util.UIUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TaskAdapter extends QuickAdapter<TaskBean> {
	/**
	 * Sort modes read by convert; changeSort takes one of these, and any other value leaves the
	 * sort-specific fields as the layout or the row's last binding set them.
	 */
	public static final int SORT_TIME = 1;
	public static final int SORT_LOCATION = 2;
	public static final int SORT_MONEY = 3;
	public static final int SORT_SINCERITY = 4;
	/**
	 * Overwritten on every bind, so it holds only the audio URL of the item bound last.
	 */
	private String fileUrl;

	/**
	 * Highest position that has already animated in; -1 lets position 0 animate first.
	 */
	private int lastAnimatedPosition = -1;
	private boolean animationsLocked = false;
	private boolean delayEnterAnimation = true;
	private Context context;
	private int currentSort = SORT_TIME;

	public TaskAdapter(Context context, int layoutResId) {
		super(context, layoutResId);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass builds and binds the row, which calls convert, before the animation is
		// applied to it.
		View view = super.getView(position, convertView, parent);
		runEnterAnimation(view, position);
		return view;
	}

	public void setAnimationsLocked(boolean animationsLocked) {
		this.animationsLocked = animationsLocked;
	}

	public void setDelayEnterAnimation(boolean delayEnterAnimation) {
		this.delayEnterAnimation = delayEnterAnimation;
	}

	/**
	 * Stores the new mode and calls notifyDataSetChanged so every visible row rebinds with the new
	 * detail line.
	 */
	public void changeSort(int sort) {
		currentSort = sort;
		notifyDataSetChanged();
	}

	@Override
	protected void convert(BaseAdapterHelper helper, final TaskBean item) {
		fileUrl = item.getTaskFileUrl();
		TextView taskTitle = helper.getView(R.id.txt_task_title);
		TextView taskType = helper.getView(R.id.txt_task_item_sort_type);
		TextView taskSortDetail = helper
				.getView(R.id.txt_task_item_sort_detail);
		ImageView taskIcon = helper.getView(R.id.img_task_icon);
		ImageView taskHeader = helper.getView(R.id.img_task_header);
		final ImageView playRecord = helper.getView(R.id.img_task_audio);
		View play = helper.getView(R.id.view_task_audio);
		ImageView left = helper.getView(R.id.listen_left);
		ImageView right = helper.getView(R.id.listen_right);
		
		TextView userName = helper.getView(R.id.item_task_username);
		userName.setText(item.getTaskUserName());
		
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The animation background is set again on each tap, so the cast on the next line
				// gets the animation-list drawable.
				playRecord.setBackgroundResource(R.drawable.anim_item_recorder_play);
				final AnimationDrawable drawable = (AnimationDrawable) playRecord.getBackground();
				// RecorderHelper streams the item's URL and runs the drawable; on completion it is
				// stopped and reset to frame 0, its idle look.
				RecorderHelper.playOnline(context, item.getTaskFileUrl(), drawable, new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						drawable.stop();
						drawable.selectDrawable(0);
					}
				});
			}
		});
		
		// Both listen markers are shown or hidden together, and hidden ones are INVISIBLE so the
		// row's layout doesn't shift.
		if (item.isListenIcon()) {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
		} else {
			left.setVisibility(View.INVISIBLE);
			right.setVisibility(View.INVISIBLE);
		}

		taskTitle.setText(item.getTaskTitle());
		ImageLoader.getInstance().displayImage(
				MyHttp.SERVERS_ADD + "/" + item.getTaskUserIconUrl(),
				taskHeader, BaseApplication.displayImageOptions);
		switch (currentSort) {
		case SORT_TIME:
			taskType.setText(" ");
			taskSortDetail.setText(item.getTaskTime());
			taskIcon.setImageResource(R.drawable.img_sort_time_red);
			break;
		case SORT_LOCATION:
			taskType.setText(" ");
			// Distance is taken as kilometres: up to 1.0 it is rounded up to the next 100 m label,
			// so 0.25 shows within 300 m; above 1.0 it shows raw, so 1.3 becomes "1.3 km".
			double d = item.getTaskDistance();
			String s;
			// Zero and any negative distance fall into the first bucket.
			if (d <= 0.1) {
				s = "100米以内";
			} else if (d > 0.1 && d <= 0.2) {
				s = "200米以内";
			} else if (d > 0.2 && d <= 0.3) {
				s = "300米以内";
			} else if (d > 0.3 && d <= 0.4) {
				s = "400米以内";
			} else if (d > 0.4 && d <= 0.5) {
				s = "500米以内";
			} else if (d > 0.5 && d <= 0.6) {
				s = "600米以内";
			} else if (d > 0.6 && d <= 0.7) {
				s = "700米以内";
			} else if (d > 0.7 && d <= 0.8) {
				s = "800米以内";
			} else if (d > 0.8 && d <= 0.9) {
				s = "900米以内";
			} else if (d > 0.9 && d <= 1.0) {
				s = "1000米以内";
			} else {
				s = new StringBuilder(String.valueOf(d)).append(" km")
						.toString();
			}
			taskSortDetail.setText(s);
			taskIcon.setImageResource(R.drawable.img_sort_location_red);
			break;
		case SORT_MONEY:
			taskType.setText(" ");
			taskSortDetail.setText("" + item.getTaskMoney());
			taskIcon.setImageResource(R.drawable.img_sort_money_red);
			break;
		case SORT_SINCERITY:
			// Only this mode sets a label prefix; the other modes blank it with a space.
			taskType.setText("合作:");
			taskSortDetail
					.setText(item.getTaskUserPaymentStar() + " 次");
			taskIcon.setImageResource(R.drawable.img_sort_sincerity_red);
			break;
		default:
			break;
		}
    }
	
	public void icon(final int position) {
	}
	
	private void runEnterAnimation(View view, int position) {
		// While locked, no row animates, and lastAnimatedPosition doesn't advance either.
		if (animationsLocked)
			return;
		// Only positions past the highest one already animated move, so scrolling back up doesn't
		// replay the effect.
		if (position > lastAnimatedPosition) {
			lastAnimatedPosition = position;
			// The row starts one screen height below its place and decelerates into it over 500
			// ms; with delay on, row 5 starts 100 ms late, 20 ms per position.
			view.setTranslationY(UIUtils.getScreenHeight(context));
			view.animate()
					.setStartDelay(delayEnterAnimation ? 20 * (position) : 0)
					.translationY(0).setInterpolator(new DecelerateInterpolator(2.f))
					.setDuration(500).start();
		}
	}
}
