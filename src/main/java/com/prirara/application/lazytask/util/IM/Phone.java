/*
 * Holds one contact phone number with its type, an optional custom label and the ids linking it to
 * a contact row. Every path that sets the number passes it through DemoUtils.filterUnNumber, and
 * equality and hashing use only that filtered number and the type.
 */
package com.prirara.application.lazytask.util.IM;

/**
 * 联系人电话信息
 */
public class Phone {

	// 用于标志自定义联系人类型的常量 当其他非标准类型时 值为0
	public static final int CUSTOM_TYPE = 0;
	private static final long serialVersionUID = -1086069361640884784L;
	/** 联系人原始ID(电话所属联系人Id) **/
	public long rawContactId;
	/** 联系人电话信息ID **/
	public long id;
	/**
	 * 联系人电话信息类型 默认为 CUSTOM_TYPE
	 */
	public int type;
	/** 联系人电话号码 **/
	private String phoneNum;
	/** 联系人自定义标签文字 **/
	public String customLabel;

	public Phone(int type, String number) {
		this.type = type;
		this.phoneNum = DemoUtils.filterUnNumber(number);
	}

	/**
	 * Label-based constructors fix type to CUSTOM_TYPE, so two such phones are equal when their
	 * filtered numbers match, whatever their labels.
	 */
	public Phone(String number, String customLabel) {
		this.type = CUSTOM_TYPE;
		this.phoneNum = DemoUtils.filterUnNumber(number);
		this.customLabel = customLabel;
	}

	public Phone(long rawContactId, long id, int type, String number) {
		super();
		this.rawContactId = rawContactId;
		this.id = id;
		this.type = type;
		this.phoneNum = DemoUtils.filterUnNumber(number);
	}

	public Phone(long rawContactId, long id, String number, String customLabel) {
		super();
		this.rawContactId = rawContactId;
		this.id = id;
		this.type = CUSTOM_TYPE;
		this.customLabel = customLabel;
		this.phoneNum = DemoUtils.filterUnNumber(number);
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = DemoUtils.filterUnNumber(phoneNum);
	}

	/**
	 * Afterwards getPhoneNum returns null and hashCode counts the number as 0, while type and both
	 * ids stay as they were.
	 */
	public void releaseResources() {
		phoneNum = null;
		customLabel = null;
	}

	@Override
	public int hashCode() {
		// Example: a null number with type 2 gives 31 * 1 + 0 = 31, then 31 * 31 + 2 = 963.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((phoneNum == null) ? 0 : phoneNum.hashCode());
		result = prime * result + type;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// rawContactId, id and customLabel are not compared, so the same number and type taken
		// from two different contacts are equal.
		Phone other = (Phone) obj;
		if (phoneNum == null) {
			if (other.phoneNum != null)
				return false;
		} else if (!phoneNum.equals(other.phoneNum))
			return false;
		if (type != other.type)
			return false;
		return true;
	}
}
