/*
 * Binds the views of MoreActivity's layout to its annotated fields and clears them again, acting
 * as ButterKnife's injector for that class. inject looks up each of seventeen IDs in the given
 * source, casts each view to its field's declared type and stores it on the target. reset sets the
 * same seventeen fields back to null. MoreActivity calls ButterKnife.inject right after
 * setContentView, so the lookups run against the layout it has just inflated.
 */
package com.prirara.application.lazytask.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirara.application.lazytask.R;

public class MoreActivity$$ViewInjector<T extends com.prirara.application.lazytask.ui.MoreActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup-and-assign pair stands alone, so their order does not matter. findRequiredView
   * throws an exception naming the quoted field when the ID is absent, and castView does the same
   * when the view has the wrong type. Either way, injection stops at that field.
   */
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_weichat, "field 'weichat'");
    target.weichat = finder.castView(view, R.id.btn_weichat, "field 'weichat'");
    view = finder.findRequiredView(source, R.id.function_introduction, "field 'functionIntroduction'");
    target.functionIntroduction = finder.castView(view, R.id.function_introduction, "field 'functionIntroduction'");
    // The numbered check IDs map to differently named fields, for example check_1 to btnReadType
    // and check_5 to btnNoAnnoyance. The ID, not the field name, ties a field to the layout.
    view = finder.findRequiredView(source, R.id.check_1, "field 'btnReadType'");
    target.btnReadType = finder.castView(view, R.id.check_1, "field 'btnReadType'");
    view = finder.findRequiredView(source, R.id.btn_qq, "field 'qq'");
    target.qq = finder.castView(view, R.id.btn_qq, "field 'qq'");
    view = finder.findRequiredView(source, R.id.btn_sina, "field 'sina'");
    target.sina = finder.castView(view, R.id.btn_sina, "field 'sina'");
    view = finder.findRequiredView(source, R.id.more_filesize_txt, "field 'filesizeTextView'");
    target.filesizeTextView = finder.castView(view, R.id.more_filesize_txt, "field 'filesizeTextView'");
    view = finder.findRequiredView(source, R.id.check_4_state, "field 'check4state'");
    target.check4state = finder.castView(view, R.id.check_4_state, "field 'check4state'");
    view = finder.findRequiredView(source, R.id.btn_weichatF, "field 'weichatF'");
    target.weichatF = finder.castView(view, R.id.btn_weichatF, "field 'weichatF'");
    view = finder.findRequiredView(source, R.id.about_lazy, "field 'aboutLazy'");
    target.aboutLazy = finder.castView(view, R.id.about_lazy, "field 'aboutLazy'");
    view = finder.findRequiredView(source, R.id.check_1_state, "field 'check1state'");
    target.check1state = finder.castView(view, R.id.check_1_state, "field 'check1state'");
    view = finder.findRequiredView(source, R.id.check_2_state, "field 'check2state'");
    target.check2state = finder.castView(view, R.id.check_2_state, "field 'check2state'");
    view = finder.findRequiredView(source, R.id.check_5, "field 'btnNoAnnoyance'");
    target.btnNoAnnoyance = finder.castView(view, R.id.check_5, "field 'btnNoAnnoyance'");
    view = finder.findRequiredView(source, R.id.check_3, "field 'btnGetLocation'");
    target.btnGetLocation = finder.castView(view, R.id.check_3, "field 'btnGetLocation'");
    view = finder.findRequiredView(source, R.id.check_3_state, "field 'check3state'");
    target.check3state = finder.castView(view, R.id.check_3_state, "field 'check3state'");
    view = finder.findRequiredView(source, R.id.check_4, "field 'btnNotification'");
    target.btnNotification = finder.castView(view, R.id.check_4, "field 'btnNotification'");
    view = finder.findRequiredView(source, R.id.check_5_state, "field 'check5state'");
    target.check5state = finder.castView(view, R.id.check_5_state, "field 'check5state'");
    view = finder.findRequiredView(source, R.id.check_2, "field 'btnTaskPlay'");
    target.btnTaskPlay = finder.castView(view, R.id.check_2, "field 'btnTaskPlay'");
  }

  /**
   * Nulls every field that inject sets, which drops the activity's references to the views. A new
   * annotated field has to be added both here and in inject.
   */
  @Override public void reset(T target) {
    target.weichat = null;
    target.functionIntroduction = null;
    target.btnReadType = null;
    target.qq = null;
    target.sina = null;
    target.filesizeTextView = null;
    target.check4state = null;
    target.weichatF = null;
    target.aboutLazy = null;
    target.check1state = null;
    target.check2state = null;
    target.btnNoAnnoyance = null;
    target.btnGetLocation = null;
    target.check3state = null;
    target.btnNotification = null;
    target.check5state = null;
    target.btnTaskPlay = null;
  }
}
