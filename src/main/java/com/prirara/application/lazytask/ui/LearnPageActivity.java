/*
 * Shows the activity_learn_page layout with no theme switch and no title, and closes as soon as
 * the learn_page_layout view is tapped. That is the only view that registers the listener, and
 * onClick ignores every other id.
 */
package com.prirara.application.lazytask.ui;

import android.os.Bundle;
import android.view.View;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;

/**
 * 首次进入首页时的操作引导，盖在首页上（窗口透明），点击任意处关闭
 */
public class LearnPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_page);
        findViewById(R.id.learn_page_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.learn_page_layout:
                finish();
                break;
            default:
                break;
        }
    }
}
