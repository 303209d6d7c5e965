package com.prirara.application.lazytask.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * 应用内Fragment的基类
 */
public class BaseFragment extends Fragment {

}
