/*
 * Holds an account's type, id, email and mobile number, readable through getters only.
 */
package com.dravetro.app.entity;

public class AccountInfo {
	//用户类型, 4 为教师
	private int userType;
	private int accId;
	private String email;
	private String mobile;

	public int getUserType() {
		return userType;
	}
	public int getAccId() {
		return accId;
	}
	public String getEmail() {
		return email;
	}
	public String getMobile() {
		return mobile;
	}
}
