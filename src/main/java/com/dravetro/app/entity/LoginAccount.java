package com.dravetro.app.entity;

/**
 * The login answer: the account and, for a teacher, the school data.
 */
public class LoginAccount extends RestData {
	private AccountInfo accountinfo;
	private LoginData data;

	public AccountInfo getAccountinfo() {
		return accountinfo;
	}
	public LoginData getData() {
		return data;
	}
}
