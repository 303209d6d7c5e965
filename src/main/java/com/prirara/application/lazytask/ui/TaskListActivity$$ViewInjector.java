/*
 * Binds the six views that TaskListActivity marks for injection. inject looks up each required
 * view by its resource id in the source and casts it into the matching target field, and reset
 * sets the same six fields back to null. The quoted field description goes with each lookup, so a
 * missing view can be reported by field name.
 */
package com.prirara.application.lazytask.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.widget.DivideRadioGroup;

public class TaskListActivity$$ViewInjector<T extends TaskListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rdo_sort_location, "field 'btnSortLocation'");
    target.btnSortLocation = finder.castView(view, R.id.rdo_sort_location, "field 'btnSortLocation'");
    view = finder.findRequiredView(source, R.id.rdo_sort_time, "field 'btnSortTime'");
    target.btnSortTime = finder.castView(view, R.id.rdo_sort_time, "field 'btnSortTime'");
    view = finder.findRequiredView(source, R.id.rdo_sort_money, "field 'btnSortMoney'");
    target.btnSortMoney = finder.castView(view, R.id.rdo_sort_money, "field 'btnSortMoney'");
    view = finder.findRequiredView(source, R.id.tasklist_laner_img, "field 'lanerImageView'");
    target.lanerImageView = finder.castView(view, R.id.tasklist_laner_img, "field 'lanerImageView'");
    view = finder.findRequiredView(source, R.id.rdo_sort_sincerity, "field 'btnSortSincerity'");
    target.btnSortSincerity = finder.castView(view, R.id.rdo_sort_sincerity, "field 'btnSortSincerity'");
    view = finder.findRequiredView(source, R.id.radiogroup, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.radiogroup, "field 'mRadioGroup'");
  }

  /**
   * This must null exactly the fields that inject sets, so the activity holds no view references
   * after a reset.
   */
  @Override public void reset(T target) {
    target.btnSortLocation = null;
    target.btnSortTime = null;
    target.btnSortMoney = null;
    target.lanerImageView = null;
    target.btnSortSincerity = null;
    target.mRadioGroup = null;
  }
}
