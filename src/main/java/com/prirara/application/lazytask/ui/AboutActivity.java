/*
 * Shows the about screen: it picks the dark or light theme from the setting/readType flag,
 * inflates activity_about, and fills the title and a version label, which is "V " followed by
 * UIUtils.getVersion(). Tapping btn_finish closes it.
 */
package com.prirara.application.lazytask.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.UIUtils;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //-----设置主题-----//
        if(SPUtils.getBoolean(this, "setting", "readType")){
            setTheme(R.style.AppThemeDark);
        }else{
            setTheme(R.style.AppThemeLight);
        }
		view=LayoutInflater.from(this).inflate(R.layout.activity_about,null);
		setContentView(view);
		((TextView) findViewById(R.id.txt_title)).setText("关于");
		((TextView) findViewById(R.id.about_version)).setText("V "+ UIUtils.getVersion());
		findViewById(R.id.btn_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only btn_finish registers this listener, so every other id falls through to the empty
		// default.
		switch (v.getId()) {
		case R.id.btn_finish:
			finish();
			break;
		default:
			break;
		}
	}
}
