/*
 * Binds ten views of WonderfulActivity's layout to its fields and clears them again. inject looks
 * up each id in the source through the Finder, casts the view to the field's type and assigns it.
 * reset sets the same ten fields back to null.
 */
package com.prirara.application.lazytask.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.prirara.application.lazytask.R;

public class WonderfulActivity$$ViewInjector<T extends WonderfulActivity> implements ButterKnife.Injector<T> {

	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView raises an error when the id is absent, so each of these ids must exist
		// in the inflated layout. The description string names the field in that error and in
		// castView's error for a view of the wrong type.
		view = finder.findRequiredView(source, R.id.wondeful_1_name, "field 'name_1_TextView'");
		target.name_1_TextView = finder.castView(view, R.id.wondeful_1_name, "field 'name_1_TextView'");
		
		view = finder.findRequiredView(source, R.id.wonderful_linear, "field 'wonder1Layout'");
		target.wonder1Layout = finder.castView(view, R.id.wonderful_linear, "field 'wonder1Layout'");
		
		view = finder.findRequiredView(source, R.id.wonderful_1_header, "field 'header_1_BezelImageView'");
		target.header_1_BezelImageView = finder.castView(view, R.id.wonderful_1_header, "field 'header_1_BezelImageView'");

		view = finder.findRequiredView(source, R.id.wonderful_danmu_show_btn, "field 'showButton'");
		target.showButton = finder.castView(view, R.id.wonderful_danmu_show_btn, "field 'showButton'");
		
		view = finder.findRequiredView(source, R.id.img_wonderful_logo, "field 'logoAnimImageView'");
		target.logoAnimImageView = finder.castView(view, R.id.img_wonderful_logo, "field 'logoAnimImageView'");
		
		// audio_1_view is declared as a plain View, so the found view is assigned without a cast.
		view = finder.findRequiredView(source, R.id.wonderful_img_task_audio_view, "field 'audio_1_view'");
		target.audio_1_view = view;
		
		view = finder.findRequiredView(source, R.id.wonderful_1_won_count, "field 'wonCount_1_TextView'");
		target.wonCount_1_TextView = finder.castView(view, R.id.wonderful_1_won_count, "field 'wonCount_1_TextView'");
		
		view = finder.findRequiredView(source, R.id.wonderful_1_comment_count, "field 'commentCount_1_TextView'");
		target.commentCount_1_TextView = finder.castView(view, R.id.wonderful_1_comment_count, "field 'commentCount_1_TextView'");
		
		view = finder.findRequiredView(source, R.id.wonderful_danmu_rule, "field 'ruleButton'");
		target.ruleButton = finder.castView(view, R.id.wonderful_danmu_rule, "field 'ruleButton'");
		
		view = finder.findRequiredView(source, R.id.wondeful_1_content, "field 'content_1_TextView'");
		target.content_1_TextView = finder.castView(view, R.id.wondeful_1_content, "field 'content_1_TextView'");
	}

	@Override
	public void reset(T target) {
		// Clears every field that inject assigned, so the activity stops holding the layout's
		// views.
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
