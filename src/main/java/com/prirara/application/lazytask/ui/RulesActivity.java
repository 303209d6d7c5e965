/*
 * Shows the static activity_rules page under the dark or light theme chosen by setting/readType,
 * with the title 发布规则. It closes on btn_finish, sends no requests and returns no result.
 */
package com.prirara.application.lazytask.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.util.SPUtils;

/**
 * 发布规则
 */
public class RulesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //-----设置主题-----//
        if(SPUtils.getBoolean(this, "setting", "readType")){
            setTheme(R.style.AppThemeDark);
        }else{
            setTheme(R.style.AppThemeLight);
        }
		view=LayoutInflater.from(this).inflate(R.layout.activity_rules,null);
		setContentView(view);
		((TextView) findViewById(R.id.txt_title)).setText("发布规则");
		findViewById(R.id.btn_finish).setOnClickListener(this);
	}

	/**
	 * Every id other than btn_finish is ignored, and no other view registers this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			finish();
			break;
		default:
			break;
		}
	}
}
