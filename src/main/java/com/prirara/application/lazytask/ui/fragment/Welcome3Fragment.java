/*
 * Binds the third welcome page to layout welcome_3_layout and sound welcome_3.
 */
package com.prirara.application.lazytask.ui.fragment;

import com.prirara.application.lazytask.R;

/**
 * Welcome page 3.
 */
public class Welcome3Fragment extends WelcomePageFragment {
	public Welcome3Fragment() {
		super(R.layout.welcome_3_layout, R.raw.welcome_3);
	}
}
