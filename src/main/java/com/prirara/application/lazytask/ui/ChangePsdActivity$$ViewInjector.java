/*
 * Binds the eight password-screen views of a ChangePsdActivity to its fields, and clears them
 * again. inject looks up each view id in source through the finder, casts the view to the field's
 * type and stores it on target. reset sets the same eight fields back to null, so they must not be
 * used after a reset until inject runs again.
 */
package com.prirara.application.lazytask.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.prirara.application.lazytask.R;

public class ChangePsdActivity$$ViewInjector<T extends ChangePsdActivity> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails instead of returning null when an id is missing from source. The quoted
   * field name is the text used in that failure, so a layout that lacks any of these ids stops
   * injection at that field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.change_psd_new_2, "field 'new2EditText'");
    target.new2EditText = finder.castView(view, R.id.change_psd_new_2, "field 'new2EditText'");
    view = finder.findRequiredView(source, R.id.change_psd_linear_1, "field 'new1LinearLayout'");
    target.new1LinearLayout = finder.castView(view, R.id.change_psd_linear_1, "field 'new1LinearLayout'");
    view = finder.findRequiredView(source, R.id.change_psd_new_1, "field 'new1EditText'");
    target.new1EditText = finder.castView(view, R.id.change_psd_new_1, "field 'new1EditText'");
    view = finder.findRequiredView(source, R.id.change_psd_rel_2, "field 'relativeLayout_2'");
    target.relativeLayout_2 = finder.castView(view, R.id.change_psd_rel_2, "field 'relativeLayout_2'");
    view = finder.findRequiredView(source, R.id.change_psd_old, "field 'oldEditText'");
    target.oldEditText = finder.castView(view, R.id.change_psd_old, "field 'oldEditText'");
    view = finder.findRequiredView(source, R.id.change_psd_rel_1, "field 'relativeLayout_1'");
    target.relativeLayout_1 = finder.castView(view, R.id.change_psd_rel_1, "field 'relativeLayout_1'");
    view = finder.findRequiredView(source, R.id.change_psd_linear_2, "field 'new2LinearLayout'");
    target.new2LinearLayout = finder.castView(view, R.id.change_psd_linear_2, "field 'new2LinearLayout'");
    view = finder.findRequiredView(source, R.id.change_psd_old_linear, "field 'oldLinearLayout'");
    target.oldLinearLayout = finder.castView(view, R.id.change_psd_old_linear, "field 'oldLinearLayout'");
  }

  @Override public void reset(T target) {
    target.new2EditText = null;
    target.new1LinearLayout = null;
    target.new1EditText = null;
    target.relativeLayout_2 = null;
    target.oldEditText = null;
    target.relativeLayout_1 = null;
    target.new2LinearLayout = null;
    target.oldLinearLayout = null;
  }
}
