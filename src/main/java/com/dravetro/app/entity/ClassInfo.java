/*
 * FinalDb entity for the class_info table, describing one school class with its grade, school code
 * and head teacher. XzxsDialog finds a class by BJMC and then uses its BJID to load that class's
 * students, so BJID is the link to StudentInfo rows.
 */
package com.dravetro.app.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "class_info")
public class ClassInfo {
	/**
	 * The int key maps to the column named "ID"; the setter's parameter is also named ID but
	 * assigns this field.
	 */
	@Id(column = "ID")
	private int id;
	//班级id
	private String BJID;
	//班级名称
	private String BJMC;
	//学校代码
	private String XXDM;
	// 年级ID
	private String NJID;
	//年级名称
	private String NJMC;
	//班主任
	private String BZR;

	public int getId() {
		return id;
	}

	public void setId(int ID) {
		this.id = ID;
	}

	public String getBJID() {
		return BJID;
	}

	public void setBJID(String bJID) {
		BJID = bJID;
	}

	public String getBJMC() {
		return BJMC;
	}

	public void setBJMC(String bJMC) {
		BJMC = bJMC;
	}

	public String getXXDM() {
		return XXDM;
	}

	public void setXXDM(String xXDM) {
		XXDM = xXDM;
	}

	public String getNJID() {
		return NJID;
	}

	public void setNJID(String nJID) {
		NJID = nJID;
	}


	public String getNJMC() {
		return NJMC;
	}

	public void setNJMC(String nJMC) {
		NJMC = nJMC;
	}

	public String getBZR() {
		return BZR;
	}

	public void setBZR(String bZR) {
		BZR = bZR;
	}

	@Override
	public String toString() {
		return "ClassInfo [id=" + id + ", BJID=" + BJID + ", BJMC=" + BJMC
				+ ", XXDM=" + XXDM + ", NJID=" + NJID
				+ ", NJMC=" + NJMC + ", BZR=" + BZR + "]";
	}
}
