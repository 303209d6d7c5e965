/*
 * Binds the first welcome page to layout welcome_1_layout and sound welcome_1.
 */
package com.prirara.application.lazytask.ui.fragment;

import com.prirara.application.lazytask.R;

/**
 * Welcome page 1.
 */
public class Welcome1Fragment extends WelcomePageFragment {
	public Welcome1Fragment() {
		super(R.layout.welcome_1_layout, R.raw.welcome_1);
	}
}
