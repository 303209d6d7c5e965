/*
 * Plays a one-shot splash frame animation, then opens HomeActivity with the extra learn set to 1.
 * onCreate first saves isfirst as false in the setting preferences, so WelcomeAnimActvity then
 * decides by the saved version alone. The animation's stop listener starts the next screen and
 * finishes this one, and onStop stops and drops the animation.
 */
package com.prirara.application.lazytask.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.util.SceneAnimation;

public class WelcomeLoadingActivity extends BaseActivity {
    SceneAnimation sceneAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putBoolean("isfirst", false).commit();
        setSwipeBackEnable(false);
        setContentView(R.layout.welcome_loading_layout);
        ImageView imageView = (ImageView) findViewById(R.id.welcome_loading_img);
        int[] anims = new int[38];
        for (int i = 0; i < anims.length; i++) {
            // consecutive frame drawable resource ids
            anims[i] = R.drawable.splash_frame_00 + i;
        }
        // Integer division gives 2000 / 38 = 52 ms per frame, so the 38 frames take about 1976 ms
        // in all.
        sceneAnimation = new SceneAnimation(imageView, anims, 2000
                / anims.length, 0, true);
        sceneAnimation.setOnStopListener(new SceneAnimation.OnAnimStop() {
            @Override
            public void OnStop() {
                startActivity(new Intent(WelcomeLoadingActivity.this,
                        HomeActivity.class).putExtra("learn", 1));
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Nulling the field after stopping makes any later call do nothing.
     */
    public void animStop() {
        if (sceneAnimation != null) {
            sceneAnimation.stop();
            sceneAnimation = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        animStop();
    }
}
