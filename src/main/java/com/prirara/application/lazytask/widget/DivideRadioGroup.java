/*
 * A RadioGroup adding nothing beyond the standard XML constructor.
 */
package com.prirara.application.lazytask.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 任务列表的排序选项组
 */
public class DivideRadioGroup extends RadioGroup {

	public DivideRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
