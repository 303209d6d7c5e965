/*
 * Serializable holder for a user's name and head image URL fields.
 */
package com.prirara.application.lazytask.bean;

import java.io.Serializable;

public class UserBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String  userName;
	private String userHeadURL;
	
}
