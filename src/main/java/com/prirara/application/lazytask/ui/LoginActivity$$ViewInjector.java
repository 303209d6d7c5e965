/*
 * Binds LoginActivity's two text fields: inject finds each required view by id in the source and
 * casts it into the target field, and reset sets both fields back to null.
 */
package com.prirara.application.lazytask.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.prirara.application.lazytask.R;

public class LoginActivity$$ViewInjector<T extends LoginActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field in the error ButterKnife raises when the view is
        // absent from the layout.
        view = finder.findRequiredView(source, R.id.login_name, "field 'etLoginName'");
        target.etLoginName = finder.castView(view, R.id.login_name, "field 'etLoginName'");
        view = finder.findRequiredView(source, R.id.login_password, "field 'etLoginPwd'");
        target.etLoginPwd = finder.castView(view, R.id.login_password, "field 'etLoginPwd'");
    }

    @Override public void reset(T target) {
        target.etLoginName = null;
        target.etLoginPwd = null;
    }
}
