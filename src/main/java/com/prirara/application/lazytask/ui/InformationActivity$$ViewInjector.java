/*
 * Binds the fifteen annotated view fields of InformationActivity to views in its layout, and
 * clears them again. inject does one lookup-then-cast pair per field against the given source, so
 * a layout that lacks any listed id fails the whole binding. reset sets the same fields back to
 * null so the activity no longer holds those views. ButterKnife runs this pair when
 * InformationActivity calls ButterKnife.inject in onCreate, after setContentView.
 */
package com.prirara.application.lazytask.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.prirara.application.lazytask.R;

public class InformationActivity$$ViewInjector<T extends com.prirara.application.lazytask.ui.InformationActivity>
    implements ButterKnife.Injector<T> {

  /**
   * Each field is bound in two steps. findRequiredView locates the view by id in source and fails,
   * quoting the field description, if the view is absent. castView then converts it to the field's
   * declared type and names the field again if the cast fails. The pairs are independent because
   * each one writes a separate field, so their order does not matter.
   */
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.info_scrollview, "field 'refreshScrollView'");
    // initViews assigns refreshScrollView again from the same id, so both assignments yield the
    // same view.
    target.refreshScrollView = finder.castView(view, R.id.info_scrollview, "field 'refreshScrollView'");
    view = finder.findRequiredView(source, R.id.txt_info_lazy_balance, "field 'myMoneyTextView'");
    target.myMoneyTextView = finder.castView(view, R.id.txt_info_lazy_balance, "field 'myMoneyTextView'");
    view = finder.findRequiredView(source, R.id.info_coin_anim, "field 'coinImageView'");
    target.coinImageView = finder.castView(view, R.id.info_coin_anim, "field 'coinImageView'");
    view = finder.findRequiredView(source, R.id.info_head, "field 'relativeLayout'");
    target.relativeLayout = finder.castView(view, R.id.info_head, "field 'relativeLayout'");
    view = finder.findRequiredView(source, R.id.txt_info_lazy_earned, "field 'myEarnedTextView'");
    target.myEarnedTextView = finder.castView(view, R.id.txt_info_lazy_earned, "field 'myEarnedTextView'");
    view = finder.findRequiredView(source, R.id.realtabcontent, "field 'frameLayout'");
    target.frameLayout = finder.castView(view, R.id.realtabcontent, "field 'frameLayout'");
    view = finder.findRequiredView(source, R.id.rb_information_attitude, "field 'attitudeRatingBar'");
    target.attitudeRatingBar = finder.castView(view, R.id.rb_information_attitude, "field 'attitudeRatingBar'");
    view = finder.findRequiredView(source, R.id.info_warning_text, "field 'myWarmingTextView'");
    target.myWarmingTextView = finder.castView(view, R.id.info_warning_text, "field 'myWarmingTextView'");
    view = finder.findRequiredView(source, R.id.txt_nickname, "field 'myNameTextView'");
    target.myNameTextView = finder.castView(view, R.id.txt_nickname, "field 'myNameTextView'");
    view = finder.findRequiredView(source, R.id.info_mine_new_count, "field 'msgCountTextView'");
    target.msgCountTextView = finder.castView(view, R.id.info_mine_new_count, "field 'msgCountTextView'");
    view = finder.findRequiredView(source, R.id.txt_phone, "field 'myPhoneTextView'");
    target.myPhoneTextView = finder.castView(view, R.id.txt_phone, "field 'myPhoneTextView'");
    view = finder.findRequiredView(source, R.id.img_header, "field 'myIconImageView'");
    target.myIconImageView = finder.castView(view, R.id.img_header, "field 'myIconImageView'");
    view = finder.findRequiredView(source, R.id.rb_information_pay, "field 'payRatingBar'");
    target.payRatingBar = finder.castView(view, R.id.rb_information_pay, "field 'payRatingBar'");
    view = finder.findRequiredView(source, R.id.rb_information_speed, "field 'speedRatingBar'");
    target.speedRatingBar = finder.castView(view, R.id.rb_information_speed, "field 'speedRatingBar'");
    view = finder.findRequiredView(source, R.id.info_tab, "field 'tabLinearLayout'");
    target.tabLinearLayout = finder.castView(view, R.id.info_tab, "field 'tabLinearLayout'");
  }

  /**
   * Nulls exactly the fields that inject sets, in the same order. Any newly injected field needs a
   * matching line here so the activity does not keep a stale view.
   */
  public void reset(T target) {
    target.refreshScrollView = null;
    target.myMoneyTextView = null;
    target.coinImageView = null;
    target.relativeLayout = null;
    target.myEarnedTextView = null;
    target.frameLayout = null;
    target.attitudeRatingBar = null;
    target.myWarmingTextView = null;
    target.myNameTextView = null;
    target.msgCountTextView = null;
    target.myPhoneTextView = null;
    target.myIconImageView = null;
    target.payRatingBar = null;
    target.speedRatingBar = null;
    target.tabLinearLayout = null;
  }
}
