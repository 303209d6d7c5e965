package com.prirara.application.lazytask.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.widget.BezelImageView;

public class WonderfulActivity$$ViewInjector<T extends WonderfulActivity> implements ButterKnife.Injector<T> {

	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.wondeful_1_name, "field 'name_1_TextView'");
		target.name_1_TextView = (TextView) finder.castView(view, R.id.wondeful_1_name, "field 'name_1_TextView'");
		
		view = (View) finder.findRequiredView(source, R.id.wonderful_linear, "field 'wonder1Layout'");
		target.wonder1Layout = (LinearLayout) finder.castView(view, R.id.wonderful_linear, "field 'wonder1Layout'");
		
		view = (View) finder.findRequiredView(source, R.id.wonderful_1_header, "field 'header_1_BezelImageView'");
		target.header_1_BezelImageView = (BezelImageView) finder.castView(view, R.id.wonderful_1_header, "field 'header_1_BezelImageView'");

		view = (View) finder.findRequiredView(source, R.id.wonderful_danmu_show_btn, "field 'showButton'");
		target.showButton = (ImageButton) finder.castView(view, R.id.wonderful_danmu_show_btn, "field 'showButton'");
		
		view = (View) finder.findRequiredView(source, R.id.img_wonderful_logo, "field 'logoAnimImageView'");
		target.logoAnimImageView = (ImageView) finder.castView(view, R.id.img_wonderful_logo, "field 'logoAnimImageView'");
		
		view = (View) finder.findRequiredView(source, R.id.wonderful_img_task_audio_view, "field 'audio_1_view'");
		target.audio_1_view = view;
		
		view = (View) finder.findRequiredView(source, R.id.wonderful_1_won_count, "field 'wonCount_1_TextView'");
		target.wonCount_1_TextView = (TextView) finder.castView(view, R.id.wonderful_1_won_count, "field 'wonCount_1_TextView'");
		
		view = (View) finder.findRequiredView(source, R.id.wonderful_1_comment_count, "field 'commentCount_1_TextView'");
		target.commentCount_1_TextView = (TextView) finder.castView(view, R.id.wonderful_1_comment_count, "field 'commentCount_1_TextView'");
		
		view = (View) finder.findRequiredView(source, R.id.wonderful_danmu_rule, "field 'ruleButton'");
		target.ruleButton = (ImageButton) finder.castView(view, R.id.wonderful_danmu_rule, "field 'ruleButton'");
		
		view = (View) finder.findRequiredView(source, R.id.wondeful_1_content, "field 'content_1_TextView'");
		target.content_1_TextView = (TextView) finder.castView(view, R.id.wondeful_1_content, "field 'content_1_TextView'");
	}

	@Override
	public void reset(T target) {
		target.name_1_TextView = null;
		target.wonder1Layout = null;
		target.header_1_BezelImageView = null;
		target.showButton = null;
		target.logoAnimImageView = null;
		target.audio_1_view = null;
		target.wonCount_1_TextView = null;
		target.commentCount_1_TextView = null;
		target.ruleButton = null;
		target.content_1_TextView = null;
	}

}
