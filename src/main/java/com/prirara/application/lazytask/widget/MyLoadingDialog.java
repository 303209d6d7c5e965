/*
 * Progress dialog that inflates its own layout holding a single image view, and on show hands that
 * view and 26 frame drawable ids to a SceneAnimation. Dismiss stops that animation and drops it,
 * so the next show builds a new one.
 */
package com.prirara.application.lazytask.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.util.SceneAnimation;

public class MyLoadingDialog extends ProgressDialog {

	int anims[] = new int[26];
	Context mContext;

	private SceneAnimation sceneAnimation;
	ImageView imageView;

	public MyLoadingDialog(Context context) {
		super(context);
		this.mContext = context;

		// 26 consecutive drawable frames of the loading animation
		for (int n = 0; n < 26; ++n) {
			anims[n] = R.drawable.loading_frame_00 + n;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.loading_progressdialog, null);
		imageView = (ImageView) view.findViewById(R.id.loading_dialog_img);
		setContentView(view);
	}

	@Override
	public void show() {
		super.show();
		// The guard stops repeated show calls from building a second animation; imageView is
		// already set here because Dialog.show runs onCreate on first display.
		if (sceneAnimation == null) {
			try {
				sceneAnimation = new SceneAnimation(imageView, anims, 1, 0L);
			} catch (OutOfMemoryError e) {
				if (sceneAnimation != null) {
					sceneAnimation.stop();
				}
			}
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The check covers a dismiss without a prior show; clearing the field lets the next show
		// create a fresh animation.
		if (sceneAnimation != null) {
			sceneAnimation.stop();
			sceneAnimation = null;
		}
	}

}
