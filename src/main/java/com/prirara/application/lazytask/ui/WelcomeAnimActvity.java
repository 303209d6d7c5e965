/*
 * Decides at start whether to show a four-page welcome pager or go straight to HomeActivity, and
 * then runs the pager. onCreate reads the setting preferences: if isfirst is true, or the saved
 * version differs from UIUtils.getVersion(), init builds the pager; otherwise it starts
 * HomeActivity and finishes. PageChange keeps one indicator dot selected for the current page. It
 * plays that page's fragment and stops the others among the first three. MyPagerAdapter serves the
 * same fragment instances that PageChange controls.
 */
package com.prirara.application.lazytask.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.ui.fragment.Welcome1Fragment;
import com.prirara.application.lazytask.ui.fragment.Welcome2Fragment;
import com.prirara.application.lazytask.ui.fragment.Welcome3Fragment;
import com.prirara.application.lazytask.ui.fragment.Welcome4Fragment;
import com.prirara.application.lazytask.util.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WelcomeAnimActvity extends BaseActivity {
    private ViewPager mViewPager;
    private LinearLayout mDotsLayout;

    /**
     * The four fragments are created once with the activity. The same instances are handed to the
     * adapter and called directly by PageChange.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    Welcome1Fragment fragment_1 = new Welcome1Fragment();
    Welcome2Fragment fragment_2 = new Welcome2Fragment();
    Welcome3Fragment fragment_3 = new Welcome3Fragment();
    Welcome4Fragment fragment_4 = new Welcome4Fragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        SharedPreferences preferences = getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        // A missing isfirst key counts as false. In that case the pager shows only when the saved
        // version differs from the current one.
        if (preferences.getBoolean("isfirst", false)) {
            init();
        } else {
            if (UIUtils.getVersion().equals(
                    preferences.getString("version", "")))
            {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            } else {
                init();
            }
        }
    }

    private void init() {
        // The layout is set only on this path; the redirect path never inflates it.
        setContentView(R.layout.welcome_activity);
        mViewPager = (ViewPager) findViewById(R.id.welcome_vp);
        mViewPager.setOnPageChangeListener(new PageChange());
        mDotsLayout = (LinearLayout) findViewById(R.id.welcome_dots_container);
        InitViewPager();
    }

    @SuppressWarnings("deprecation")
    private void InitViewPager() {
        fragments.add(fragment_1);
        fragments.add(fragment_2);
        fragments.add(fragment_3);
        fragments.add(fragment_4);
        // One dot is added per page, in page order, so child i of the dots layout is the dot for
        // page i.
        for (int i = 0; i < fragments.size(); i++) {
            mDotsLayout.addView(dotsItem(i));
        }
        MyPagerAdapter mVpAdapter = new MyPagerAdapter(
                getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mVpAdapter);
        // Page 0 is shown first without going through onPageSelected, so its dot is selected here
        // by hand.
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    private ImageView dotsItem(int position) {
        @SuppressLint("InflateParams")
        ImageView iv = (ImageView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dot_image, null).findViewById(R.id.face_dot);
        iv.setImageResource(R.drawable.welcome_dots);
        // Each dot's view id is set to its page index.
        iv.setId(position);
        return iv;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
    }

    class PageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Clears every dot, then selects the one at position. getChildAt(position) depends on
            // there being exactly one dot per page.
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(position).setSelected(true);
            // Plays the selected page's fragment and stops the other two of the first three. Page
            // 3 only stops all three; fragment_4 is never played or stopped here.
            switch (position) {
            case 0:
                // If play throws, the exception is logged and the switch still stops the other
                // fragments.
                try {
                    fragment_1.play();
                } catch (IllegalArgumentException | SecurityException
                        | IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
                fragment_2.stop();
                fragment_3.stop();
                break;
            case 1:
                fragment_1.stop();
                try {
                    fragment_2.play();
                } catch (IllegalArgumentException | SecurityException
                        | IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
                fragment_3.stop();
                break;
            case 2:
                fragment_1.stop();
                fragment_2.stop();
                try {
                    fragment_3.play();
                } catch (IllegalArgumentException | SecurityException
                        | IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                fragment_1.stop();
                fragment_2.stop();
                fragment_3.stop();
                break;
            default:
                break;
            }
        }
    }

    class MyPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> list;

        /**
         * Without a list, getItem returns null and getCount returns 0 until setList supplies one.
         */
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        public void setList(List<Fragment> list) {
            this.list = list;
        }
    }
}
