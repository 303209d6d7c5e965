/*
 * Shows a fixed feature-introduction screen whose theme and picture both follow the "readType"
 * boolean in the "setting" preferences, with a button that closes it.
 */
package com.prirara.application.lazytask.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.util.SPUtils;

public class IntroActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //-----设置主题-----//
        if(SPUtils.getBoolean(this, "setting", "readType")){
            setTheme(R.style.AppThemeDark);
        }else{
            setTheme(R.style.AppThemeLight);
        }
		view=LayoutInflater.from(this).inflate(R.layout.activity_intro_layout,null);
		setContentView(view);
		((TextView) findViewById(R.id.txt_title)).setText("功能介绍");
        ImageView img = (ImageView) findViewById(R.id.intro_img);
        if(SPUtils.getBoolean(this, "setting", "readType")){
            img.setImageResource(R.drawable.gongnengjieshao_02);
        }else{
            img.setImageResource(R.drawable.gongnengjieshao);
        }
		// The close button gets its own listener here, so the overridden onClick below is left
		// empty.
		findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}
}
