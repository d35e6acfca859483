package com.dravetro.app.entity;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * The teacher who logged in. id is the local key; accId, email and mobile come from the account.
 */
public class TeacherInfo {
	@Id
	private int id;
	private int accId;
	//账号
	private String account;
	private String email;
	private String mobile;
	//教师名称
	private String JiaoShiMingCheng;
	//职称
	private String ZhiCheng;
	//学校代码
	private String XXDM;
	//学校ID
	private String XXID;
	//学校名称
	private String XXMC;

	public int getAccId() {
		return accId;
	}
	public void setAccId(int accId) {
		this.accId = accId;
	}
	public String getAccount() {
		return account;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getJiaoShiMingCheng() {
		return JiaoShiMingCheng;
	}
	public String getZhiCheng() {
		return ZhiCheng;
	}
	public String getXXDM() {
		return XXDM;
	}
	public String getXXID() {
		return XXID;
	}
	public String getXXMC() {
		return XXMC;
	}
	@Override
	public String toString() {
		return "TeacherInfo [accId=" + accId + ", account=" + account + ", JiaoShiMingCheng="
				+ JiaoShiMingCheng + ", ZhiCheng=" + ZhiCheng + ", XXDM=" + XXDM + ", XXMC=" + XXMC + "]";
	}
}
