/*
 * Fills six layout fields of SetPaypsdActivity from its view tree and clears them again. The
 * ButterKnife library runs this when the activity calls ButterKnife.inject(this). For each field,
 * inject finds the view by resource ID in source and casts it to the field's type. The quoted
 * field name is used in the library's error message if a view cannot be found or cast. reset sets
 * the same six fields back to null.
 */
package com.prirara.application.lazytask.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.prirara.application.lazytask.R;

public class SetPaypsdActivity$$ViewInjector<T extends com.prirara.application.lazytask.ui.SetPaypsdActivity> implements ButterKnife.Injector<T> {
  /**
   * Each field takes a lookup and then a cast. A missing required view makes the Finder throw
   * instead of leaving the field null.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.set_paypsd_rel_1, "field 'relativeLayout_1'");
    target.relativeLayout_1 = finder.castView(view, R.id.set_paypsd_rel_1, "field 'relativeLayout_1'");
    view = finder.findRequiredView(source, R.id.set_paypsd_linear_1, "field 'linearLayout_1'");
    target.linearLayout_1 = finder.castView(view, R.id.set_paypsd_linear_1, "field 'linearLayout_1'");
    view = finder.findRequiredView(source, R.id.set_paypsd_edit_2, "field 'editText_2'");
    target.editText_2 = finder.castView(view, R.id.set_paypsd_edit_2, "field 'editText_2'");
    view = finder.findRequiredView(source, R.id.set_paypsd_rel_2, "field 'relativeLayout_2'");
    target.relativeLayout_2 = finder.castView(view, R.id.set_paypsd_rel_2, "field 'relativeLayout_2'");
    view = finder.findRequiredView(source, R.id.set_paypsd_edit_1, "field 'editText_1'");
    target.editText_1 = finder.castView(view, R.id.set_paypsd_edit_1, "field 'editText_1'");
    view = finder.findRequiredView(source, R.id.set_paypsd_linear_2, "field 'linearLayout_2'");
    target.linearLayout_2 = finder.castView(view, R.id.set_paypsd_linear_2, "field 'linearLayout_2'");
  }

  /**
   * Drops the activity's references to the injected views. SetPaypsdActivity itself calls only
   * inject.
   */
  @Override public void reset(T target) {
    target.relativeLayout_1 = null;
    target.linearLayout_1 = null;
    target.editText_2 = null;
    target.relativeLayout_2 = null;
    target.editText_1 = null;
    target.linearLayout_2 = null;
  }
}
