/*
 * Binds the second welcome page to layout welcome_2_layout and sound welcome_2.
 */
package com.prirara.application.lazytask.ui.fragment;

import com.prirara.application.lazytask.R;

/**
 * Welcome page 2.
 */
public class Welcome2Fragment extends WelcomePageFragment {
	public Welcome2Fragment() {
		super(R.layout.welcome_2_layout, R.raw.welcome_2);
	}
}
