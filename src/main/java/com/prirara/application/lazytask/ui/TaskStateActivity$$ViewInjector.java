/*
 * Binds each view field of TaskStateActivity to the view with the matching layout id, and clears
 * those fields again. ButterKnife finds this injector for TaskStateActivity and calls inject,
 * which looks up every id in source, casts the view to the field's declared type and assigns it.
 * reset sets the same fields back to null. The two methods must cover the same set of fields, so a
 * new @InjectView field in the activity needs both a lookup pair here and a null assignment here.
 * Fields are written directly, so in the activity they must not be private.
 */
package com.prirara.application.lazytask.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.widget.BezelImageView;

/** TaskStateActivity 的视图注入. */
public class TaskStateActivity$$ViewInjector<T extends TaskStateActivity> implements ButterKnife.Injector<T> {
  /**
   * Fills all 31 view fields one by one; the order of the pairs does not matter because each
   * lookup is independent. The quoted text in each call, such as "field 'speedBar1'", only serves
   * as the description in the error raised when a lookup or cast fails. The bound T extends
   * TaskStateActivity lets a subclass reuse this injector.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // A scratch variable reused for every lookup; only the cast result is kept in the target.
    View view;
    // findRequiredView fails with an error naming the field when the layout has no view with this
    // id, so every id listed here must exist in activity_task_state.
    view = finder.findRequiredView(source, R.id.task_state_eva_speed_1, "field 'speedBar1'");
    // castView takes its target type from the field being assigned, here RatingBar, so changing a
    // widget's class in the layout without changing the field type makes this cast fail.
    target.speedBar1 = finder.castView(view, R.id.task_state_eva_speed_1, "field 'speedBar1'");
    view = finder.findRequiredView(source, R.id.task_state_eva_attitude_2, "field 'attitudeBar2'");
    target.attitudeBar2 = finder.castView(view, R.id.task_state_eva_attitude_2, "field 'attitudeBar2'");
    view = finder.findRequiredView(source, R.id.task_state_eva_name_2, "field 'nameTextView2'");
    target.nameTextView2 = finder.castView(view, R.id.task_state_eva_name_2, "field 'nameTextView2'");
    view = finder.findRequiredView(source, R.id.txt_task, "field 'taskContent'");
    target.taskContent = finder.castView(view, R.id.txt_task, "field 'taskContent'");
    view = finder.findRequiredView(source, R.id.task_state_eva_name_1, "field 'nameTextView1'");
    target.nameTextView1 = finder.castView(view, R.id.task_state_eva_name_1, "field 'nameTextView1'");
    view = finder.findRequiredView(source, R.id.task_state_eva_time_1, "field 'timeTextView1'");
    target.timeTextView1 = finder.castView(view, R.id.task_state_eva_time_1, "field 'timeTextView1'");
    view = finder.findRequiredView(source, R.id.txt_money, "field 'taskMoney'");
    target.taskMoney = finder.castView(view, R.id.txt_money, "field 'taskMoney'");
    view = finder.findRequiredView(source, R.id.task_state_doing, "field 'taskDoing'");
    target.taskDoing = finder.castView(view, R.id.task_state_doing, "field 'taskDoing'");
    view = finder.findRequiredView(source, R.id.task_state_eva_txt_2, "field 'contentView2'");
    target.contentView2 = finder.castView(view, R.id.task_state_eva_txt_2, "field 'contentView2'");
    view = finder.findRequiredView(source, R.id.play_record_linear, "field 'playLinearLayout'");
    target.playLinearLayout = finder.castView(view, R.id.play_record_linear, "field 'playLinearLayout'");
    view = finder.findRequiredView(source, R.id.task_state_eva_linear, "field 'evaLinearLayout'");
    target.evaLinearLayout = finder.castView(view, R.id.task_state_eva_linear, "field 'evaLinearLayout'");
    view = finder.findRequiredView(source, R.id.task_state_eva_pay_1, "field 'payBar1'");
    target.payBar1 = finder.castView(view, R.id.task_state_eva_pay_1, "field 'payBar1'");
    // postHeader and acceptHeader are BezelImageView fields, so the layout must declare these ids
    // with that custom widget class, not a plain ImageView.
    view = finder.findRequiredView(source, R.id.person_post_header, "field 'postHeader'");
    target.postHeader = finder.castView(view, R.id.person_post_header, "field 'postHeader'");
    view = finder.findRequiredView(source, R.id.person_accept_chaticon, "field 'acceptChatImageView'");
    target.acceptChatImageView = finder.castView(view, R.id.person_accept_chaticon, "field 'acceptChatImageView'");
    view = finder.findRequiredView(source, R.id.txt_task_state, "field 'taskState'");
    target.taskState = finder.castView(view, R.id.txt_task_state, "field 'taskState'");
    view = finder.findRequiredView(source, R.id.person_accept_header, "field 'acceptHeader'");
    target.acceptHeader = finder.castView(view, R.id.person_accept_header, "field 'acceptHeader'");
    view = finder.findRequiredView(source, R.id.task_state_choosed, "field 'taskChoosed'");
    target.taskChoosed = finder.castView(view, R.id.task_state_choosed, "field 'taskChoosed'");
    // The two evaluation avatars are also BezelImageView; the same rule applies to
    // task_state_eva_img_1 and task_state_eva_img_2.
    view = finder.findRequiredView(source, R.id.task_state_eva_img_2, "field 'bezelImageView2'");
    target.bezelImageView2 = finder.castView(view, R.id.task_state_eva_img_2, "field 'bezelImageView2'");
    view = finder.findRequiredView(source, R.id.task_state_eva_pay_2, "field 'payBar2'");
    target.payBar2 = finder.castView(view, R.id.task_state_eva_pay_2, "field 'payBar2'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'title'");
    target.title = finder.castView(view, R.id.txt_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.task_state_eva_img_1, "field 'bezelImageView1'");
    target.bezelImageView1 = finder.castView(view, R.id.task_state_eva_img_1, "field 'bezelImageView1'");
    view = finder.findRequiredView(source, R.id.task_state_complete, "field 'taskComplete'");
    target.taskComplete = finder.castView(view, R.id.task_state_complete, "field 'taskComplete'");
    view = finder.findRequiredView(source, R.id.task_state_eva_attitude_1, "field 'attitudeBar1'");
    target.attitudeBar1 = finder.castView(view, R.id.task_state_eva_attitude_1, "field 'attitudeBar1'");
    view = finder.findRequiredView(source, R.id.task_state_done_linear, "field 'doneLinearLayout'");
    target.doneLinearLayout = finder.castView(view, R.id.task_state_done_linear, "field 'doneLinearLayout'");
    view = finder.findRequiredView(source, R.id.person_post_chaticon, "field 'postChatImageView'");
    target.postChatImageView = finder.castView(view, R.id.person_post_chaticon, "field 'postChatImageView'");
    view = finder.findRequiredView(source, R.id.person_post_name, "field 'postName'");
    target.postName = finder.castView(view, R.id.person_post_name, "field 'postName'");
    // The done control is cast to ImageButton, which the activity depends on when it swaps the
    // image and toggles clickability.
    view = finder.findRequiredView(source, R.id.task_state_done, "field 'taskDoneBtn'");
    target.taskDoneBtn = finder.castView(view, R.id.task_state_done, "field 'taskDoneBtn'");
    view = finder.findRequiredView(source, R.id.task_state_eva_time_2, "field 'timeTextView2'");
    target.timeTextView2 = finder.castView(view, R.id.task_state_eva_time_2, "field 'timeTextView2'");
    view = finder.findRequiredView(source, R.id.task_state_eva_txt_1, "field 'contentView1'");
    target.contentView1 = finder.castView(view, R.id.task_state_eva_txt_1, "field 'contentView1'");
    view = finder.findRequiredView(source, R.id.person_accept_name, "field 'acceptName'");
    target.acceptName = finder.castView(view, R.id.person_accept_name, "field 'acceptName'");
    view = finder.findRequiredView(source, R.id.task_state_eva_speed_2, "field 'speedBar2'");
    target.speedBar2 = finder.castView(view, R.id.task_state_eva_speed_2, "field 'speedBar2'");
  }

  /**
   * Drops every reference set by inject, so that the views can be released with the activity.
   * After this call each of these fields is null, so any later code that reads them, such as a
   * network callback that arrives late, gets null.
   */
  @Override public void reset(T target) {
    target.speedBar1 = null;
    target.attitudeBar2 = null;
    target.nameTextView2 = null;
    target.taskContent = null;
    target.nameTextView1 = null;
    target.timeTextView1 = null;
    target.taskMoney = null;
    target.taskDoing = null;
    target.contentView2 = null;
    target.playLinearLayout = null;
    target.evaLinearLayout = null;
    target.payBar1 = null;
    target.postHeader = null;
    target.acceptChatImageView = null;
    target.taskState = null;
    target.acceptHeader = null;
    target.taskChoosed = null;
    target.bezelImageView2 = null;
    target.payBar2 = null;
    target.title = null;
    target.bezelImageView1 = null;
    target.taskComplete = null;
    target.attitudeBar1 = null;
    target.doneLinearLayout = null;
    target.postChatImageView = null;
    target.postName = null;
    target.taskDoneBtn = null;
    target.timeTextView2 = null;
    target.contentView1 = null;
    target.acceptName = null;
    target.speedBar2 = null;
  }
}
