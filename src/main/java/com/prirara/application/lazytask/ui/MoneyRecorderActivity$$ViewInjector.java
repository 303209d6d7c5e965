/*
 * Binds the record list and the title text of MoneyRecorderActivity by id in inject, which fails
 * if either id is missing from the source. reset sets both fields back to null.
 */
package com.prirara.application.lazytask.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirara.application.lazytask.R;

/** Generated class from Butter Knife. Do not modify! */
public class MoneyRecorderActivity$$ViewInjector<T extends MoneyRecorderActivity> implements butterknife.ButterKnife.Injector<T> {
  /**
   * txt_title is the same title id that MineManageActivity finds directly with findViewById.
   */
  @Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.moneyrecorder_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.moneyrecorder_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'title'");
    target.title = finder.castView(view, R.id.txt_title, "field 'title'");
  }

  @Override public void reset(T target) {
    target.listView = null;
    target.title = null;
  }
}
