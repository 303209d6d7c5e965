/*
 * Last welcome page: it shows the app version, plays the enter button's frame animation and, on
 * tap, opens WelcomeLoadingActivity and closes the host activity. onStop stops and drops
 * sceneAnimation if one is set, though nothing in this class assigns it.
 */
package com.prirara.application.lazytask.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.ui.WelcomeLoadingActivity;
import com.prirara.application.lazytask.util.SceneAnimation;
import com.prirara.application.lazytask.util.UIUtils;

public class Welcome4Fragment extends  Fragment{
	private SceneAnimation sceneAnimation;
	@Override
	public View onCreateView(LayoutInflater inflater ,
							 ViewGroup container ,
							 Bundle savedInstanceState){
		View mView = inflater.inflate(R.layout.welcome_4_layout, null);
		TextView textView = (TextView) mView.findViewById(R.id.welcome_4_version);
		textView.setText("V "+ UIUtils.getVersion());
		ImageView imageView = (ImageView) mView.findViewById(R.id.welcome_4_enter_btn);
		// The button's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity() ,WelcomeLoadingActivity.class));
				// Finishing the host means Back from the loading screen does not return to the
				// welcome pages.
				getActivity().finish();
			}
		});
		return mView;
	}

	@Override
	public void onStop() {
		super.onStop();
		if(sceneAnimation != null){
			sceneAnimation.stop();
			sceneAnimation = null;
		}
	}
}
