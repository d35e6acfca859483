package com.dravetro.app.entity;

public class UserInfo {
	//余额
	private String balance;

	public String getBalance() {
		return balance;
	}
}
