package com.prirara.application.lazytask;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
