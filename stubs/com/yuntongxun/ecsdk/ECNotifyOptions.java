// Stand-in for the IM SDK (com.yuntongxun.ecsdk): notification options, kept but not acted on.
package com.yuntongxun.ecsdk;

public class ECNotifyOptions {
	private boolean newMsgNotify;
	private int icon;
	private boolean silenceEnable;
	private int silenceStartHour, silenceStartMinute, silenceEndHour, silenceEndMinute;
	private boolean shake;
	private boolean sound;

	public void setNewMsgNotify(boolean newMsgNotify) {
		this.newMsgNotify = newMsgNotify;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setSilenceEnable(boolean silenceEnable) {
		this.silenceEnable = silenceEnable;
	}

	public void setSilenceTime(int startHour, int startMinute, int endHour, int endMinute) {
		silenceStartHour = startHour;
		silenceStartMinute = startMinute;
		silenceEndHour = endHour;
		silenceEndMinute = endMinute;
	}

	public void enableShake(boolean shake) {
		this.shake = shake;
	}

	public void enableSound(boolean sound) {
		this.sound = sound;
	}
}
