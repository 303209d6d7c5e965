/*
 * Plain holder for one money record. Time and amount are kept as strings, and type and direction
 * as ints.
 */
package com.prirara.application.lazytask.bean;

/**
 * 资金变动记录：时间(毫秒)、变动类型、金额和方向(1为收入)
 */
public class MoneyRecorderBean {

	private String time;
	private int type;
	/**
	 * The amount, kept as text.
	 */
	private String count;
	/**
	 * Direction flag; the class comment gives 1 as income.
	 */
	private int change;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getChange() {
		return change;
	}

	public void setChange(int change) {
		this.change = change;
	}
}
