/*
 * Binds the account screen's views to fields of MineManageActivity. inject looks up each view by
 * id in the source and casts it to the matching field's type. reset sets all four fields back to
 * null.
 */
package com.prirara.application.lazytask.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.widget.BezelImageView;

/** Generated class from Butter Knife. Do not modify! */
public class MineManageActivity$$ViewInjector<T extends MineManageActivity> implements butterknife.ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is missing from the
   * source, so the layout must contain all four ids. castView gives the header its BezelImageView
   * type.
   */
  @Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.manage_alipay_txt, "field 'aliTextView'");
    target.aliTextView = finder.castView(view, R.id.manage_alipay_txt, "field 'aliTextView'");
    view = finder.findRequiredView(source, R.id.manage_phone_txt, "field 'phoneTextView'");
    target.phoneTextView = finder.castView(view, R.id.manage_phone_txt, "field 'phoneTextView'");
    view = finder.findRequiredView(source, R.id.manage_header, "field 'iconImageView'");
    target.iconImageView = finder.castView(view, R.id.manage_header, "field 'iconImageView'");
    view = finder.findRequiredView(source, R.id.manage_name_txt, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.manage_name_txt, "field 'nameTextView'");
  }

  /**
   * Only the activity's fields are cleared; the views themselves are left untouched.
   */
  @Override public void reset(T target) {
    target.aliTextView = null;
    target.phoneTextView = null;
    target.iconImageView = null;
    target.nameTextView = null;
  }
}
