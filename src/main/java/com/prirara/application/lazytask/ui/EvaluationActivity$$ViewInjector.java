/*
 * Binds the evaluation screen's widgets to the activity's fields and unbinds them again. inject
 * looks up each view by its resource id in the given source, casts it to the field's type and
 * stores it on the target. reset sets the same eleven fields back to null. The activity must have
 * set its content before inject runs, because every lookup is required.
 */
package com.prirara.application.lazytask.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.widget.BezelImageView;

public class EvaluationActivity$$ViewInjector<T extends com.prirara.application.lazytask.ui.EvaluationActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required, so an id missing from source makes findRequiredView fail, and the
   * quoted field name goes into its message. castView casts to the type the assignment expects, so
   * a layout id that points at a different widget type fails here rather than later.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The one local view is reused for every lookup; only the field assignment keeps each result.
    view = finder.findRequiredView(source, R.id.eva_person_accept_header, "field 'acceptIconView'");
    target.acceptIconView = finder.castView(view, R.id.eva_person_accept_header, "field 'acceptIconView'");
    view = finder.findRequiredView(source, R.id.face_linear, "field 'faceLinearLayout'");
    target.faceLinearLayout = finder.castView(view, R.id.face_linear, "field 'faceLinearLayout'");
    view = finder.findRequiredView(source, R.id.eva_person_post_header, "field 'postIconView'");
    target.postIconView = finder.castView(view, R.id.eva_person_post_header, "field 'postIconView'");
    view = finder.findRequiredView(source, R.id.eva_information_pay, "field 'payBar'");
    target.payBar = finder.castView(view, R.id.eva_information_pay, "field 'payBar'");
    view = finder.findRequiredView(source, R.id.eva_information_speed, "field 'speedBar'");
    target.speedBar = finder.castView(view, R.id.eva_information_speed, "field 'speedBar'");
    view = finder.findRequiredView(source, R.id.eva_person_post_name, "field 'postNameTextView'");
    target.postNameTextView = finder.castView(view, R.id.eva_person_post_name, "field 'postNameTextView'");
    view = finder.findRequiredView(source, R.id.eva_person_accept_name, "field 'accpetNameTextView'");
    target.accpetNameTextView = finder.castView(view, R.id.eva_person_accept_name, "field 'accpetNameTextView'");
    view = finder.findRequiredView(source, R.id.eva_txt_task, "field 'taskTextView'");
    target.taskTextView = finder.castView(view, R.id.eva_txt_task, "field 'taskTextView'");
    view = finder.findRequiredView(source, R.id.eva_information_attitude, "field 'attitudeBar'");
    target.attitudeBar = finder.castView(view, R.id.eva_information_attitude, "field 'attitudeBar'");
    view = finder.findRequiredView(source, R.id.eva_txt_money, "field 'moneyTextView'");
    target.moneyTextView = finder.castView(view, R.id.eva_txt_money, "field 'moneyTextView'");
    view = finder.findRequiredView(source, R.id.evaluation_edittext, "field 'editText'");
    target.editText = finder.castView(view, R.id.evaluation_edittext, "field 'editText'");
  }

  /**
   * Clears every reference that inject assigned, so the target no longer holds the views after
   * this call. No other field is touched.
   */
  @Override public void reset(T target) {
    target.acceptIconView = null;
    target.faceLinearLayout = null;
    target.postIconView = null;
    target.payBar = null;
    target.speedBar = null;
    target.postNameTextView = null;
    target.accpetNameTextView = null;
    target.taskTextView = null;
    target.attitudeBar = null;
    target.moneyTextView = null;
    target.editText = null;
  }
}
