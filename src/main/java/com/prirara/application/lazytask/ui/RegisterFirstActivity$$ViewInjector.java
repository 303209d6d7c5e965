/*
 * Binds the five annotated view fields of RegisterFirstActivity by resource id, and clears them
 * again on reset.
 */
package com.prirara.application.lazytask.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirara.application.lazytask.R;

public class RegisterFirstActivity$$ViewInjector<T extends RegisterFirstActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the source, and the quoted field name is
    // used in the error message; castView then converts the view to the field's type.
    view = finder.findRequiredView(source, R.id.btn_register_next, "field 'mBtnNext'");
    target.mBtnNext = finder.castView(view, R.id.btn_register_next, "field 'mBtnNext'");
    view = finder.findRequiredView(source, R.id.txt_register_getvcode, "field 'getVcodeTextView'");
    target.getVcodeTextView = finder.castView(view, R.id.txt_register_getvcode, "field 'getVcodeTextView'");
    view = finder.findRequiredView(source, R.id.edit_register_vcode, "field 'vcodeEditText'");
    target.vcodeEditText = finder.castView(view, R.id.edit_register_vcode, "field 'vcodeEditText'");
    view = finder.findRequiredView(source, R.id.regist_read_ckb, "field 'box'");
    target.box = finder.castView(view, R.id.regist_read_ckb, "field 'box'");
    view = finder.findRequiredView(source, R.id.regist_f_phone_edt, "field 'phoneEditText'");
    target.phoneEditText = finder.castView(view, R.id.regist_f_phone_edt, "field 'phoneEditText'");
  }

  /**
   * Sets every bound field to null, so the activity stops holding references to its views.
   */
  @Override public void reset(T target) {
    target.mBtnNext = null;
    target.getVcodeTextView = null;
    target.vcodeEditText = null;
    target.box = null;
    target.phoneEditText = null;
  }
}
