/*
 * Fills the view fields of a TaskDetailActivity from its layout and clears them again. inject
 * looks up each required view by resource id in the given source, casts it to the field's declared
 * type and stores it on the target. reset sets the same 23 fields back to null so the views can be
 * released. ButterKnife.inject(this) in the activity reaches inject, so the fields hold nothing
 * until that call runs.
 */
package com.prirara.application.lazytask.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshMyScrollView;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.widget.SpeechButton;

/**
 * Generic over T so a subclass of TaskDetailActivity can be bound by the same code; only the
 * fields named here are touched.
 */
public class TaskDetailActivity$$ViewInjector<T extends TaskDetailActivity> implements ButterKnife.Injector<T> {
  /**
   * source is the object to search (the activity itself when called through
   * ButterKnife.inject(this)); finder abstracts how the lookup is done on it. Each field is bound
   * in two steps that share the local view variable.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is absent, so a layout
    // that drops any of these ids breaks injection before onCreate continues.
    view = finder.findRequiredView(source, R.id.btn_handup_nologin, "field 'handupImageButton'");
    // castView performs the cast to the field's type (here ImageButton); the description string is
    // used only for the error message if the view has another type.
    target.handupImageButton = finder.castView(view, R.id.btn_handup_nologin, "field 'handupImageButton'");
    view = finder.findRequiredView(source, R.id.taskdetail_type_img, "field 'typeImageView'");
    target.typeImageView = finder.castView(view, R.id.taskdetail_type_img, "field 'typeImageView'");
    view = finder.findRequiredView(source, R.id.btn_more, "field 'button'");
    target.button = finder.castView(view, R.id.btn_more, "field 'button'");
    view = finder.findRequiredView(source, R.id.btn_taskdetail_share, "field 'mBtnShare'");
    target.mBtnShare = finder.castView(view, R.id.btn_taskdetail_share, "field 'mBtnShare'");
    view = finder.findRequiredView(source, R.id.txt_task_nickname, "field 'nickNameTextView'");
    target.nickNameTextView = finder.castView(view, R.id.txt_task_nickname, "field 'nickNameTextView'");
    view = finder.findRequiredView(source, R.id.txt_task_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.txt_task_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.share_layout, "field 'shareLayout'");
    target.shareLayout = finder.castView(view, R.id.share_layout, "field 'shareLayout'");
    view = finder.findRequiredView(source, R.id.task_detail_title, "field 'titleLayout'");
    target.titleLayout = finder.castView(view, R.id.task_detail_title, "field 'titleLayout'");
    view = finder.findRequiredView(source, R.id.bottom_layout_hand, "field 'layoutHand'");
    target.layoutHand = finder.castView(view, R.id.bottom_layout_hand, "field 'layoutHand'");
    view = finder.findRequiredView(source, R.id.mytask_moermoney_img, "field 'moreBImageView'");
    target.moreBImageView = finder.castView(view, R.id.mytask_moermoney_img, "field 'moreBImageView'");
    view = finder.findRequiredView(source, R.id.txt_task_money, "field 'moneyTextView'");
    target.moneyTextView = finder.castView(view, R.id.txt_task_money, "field 'moneyTextView'");
    view = finder.findRequiredView(source, R.id.task_comment_edittext, "field 'commentEditText'");
    target.commentEditText = finder.castView(view, R.id.task_comment_edittext, "field 'commentEditText'");
    view = finder.findRequiredView(source, R.id.btn_taskdetail_wonderful, "field 'mBtnWonderful'");
    target.mBtnWonderful = finder.castView(view, R.id.btn_taskdetail_wonderful, "field 'mBtnWonderful'");
    view = finder.findRequiredView(source, R.id.bottom_layout_comment, "field 'bottomComment'");
    target.bottomComment = finder.castView(view, R.id.bottom_layout_comment, "field 'bottomComment'");
    view = finder.findRequiredView(source, R.id.task_comment_send, "field 'commentSubmit'");
    target.commentSubmit = finder.castView(view, R.id.task_comment_send, "field 'commentSubmit'");
    view = finder.findRequiredView(source, R.id.btn_handup_logined, "field 'handupSpeechButton'");
    target.handupSpeechButton = finder.castView(view, R.id.btn_handup_logined, "field 'handupSpeechButton'");
    view = finder.findRequiredView(source, R.id.task_comment_face, "field 'faceImageView'");
    target.faceImageView = finder.castView(view, R.id.task_comment_face, "field 'faceImageView'");
    view = finder.findRequiredView(source, R.id.face_linear, "field 'faceLinearLayout'");
    target.faceLinearLayout = finder.castView(view, R.id.face_linear, "field 'faceLinearLayout'");
    view = finder.findRequiredView(source, R.id.txt_task_pubtime, "field 'timeTextView'");
    target.timeTextView = finder.castView(view, R.id.txt_task_pubtime, "field 'timeTextView'");
    view = finder.findRequiredView(source, R.id.task_detail_linear_tap, "field 'tapLinear'");
    target.tapLinear = finder.castView(view, R.id.task_detail_linear_tap, "field 'tapLinear'");
    // The pull-to-refresh wrapper is bound here; the activity later takes the inner scroll view
    // from it with getRefreshableView.
    view = finder.findRequiredView(source, R.id.task_detail_scroll, "field 'refreshScrollView'");
    target.refreshScrollView = finder.castView(view, R.id.task_detail_scroll, "field 'refreshScrollView'");
    view = finder.findRequiredView(source, R.id.bottom_layout_close, "field 'layoutClose'");
    target.layoutClose = finder.castView(view, R.id.bottom_layout_close, "field 'layoutClose'");
    view = finder.findRequiredView(source, R.id.btn_taskdetail_comment, "field 'mBtnComment'");
    target.mBtnComment = finder.castView(view, R.id.btn_taskdetail_comment, "field 'mBtnComment'");
  }

  /**
   * Nulls every field set by inject, in the same set, so no view references outlive the layout;
   * after this, any activity code that reads these fields without a check would hit a null.
   */
  @Override public void reset(T target) {
    target.handupImageButton = null;
    target.typeImageView = null;
    target.button = null;
    target.mBtnShare = null;
    target.nickNameTextView = null;
    target.titleTextView = null;
    target.shareLayout = null;
    target.titleLayout = null;
    target.layoutHand = null;
    target.moreBImageView = null;
    target.moneyTextView = null;
    target.commentEditText = null;
    target.mBtnWonderful = null;
    target.bottomComment = null;
    target.commentSubmit = null;
    target.handupSpeechButton = null;
    target.faceImageView = null;
    target.faceLinearLayout = null;
    target.timeTextView = null;
    target.tapLinear = null;
    target.refreshScrollView = null;
    target.layoutClose = null;
    target.mBtnComment = null;
  }
}
