/*
 * FinalDb entity for the grade_info table, holding one grade with its id, name and school code.
 */
package com.dravetro.app.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "grade_info")
public class GradeInfo {
	@Id(column = "ID")
	private int ID;
	//年级ID
	private String NJID;
	//年级名称
	private String NJMC;
	//学校代码
	private String XXDM;
	/**
	 * getId/setId and getID/setID read and write the same ID field, so either pair gives the same
	 * value.
	 */
	public int getId() {
		return ID;
	}
	public void setId(int id) {
		ID = id;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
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
	public String getXXDM() {
		return XXDM;
	}
	public void setXXDM(String xXDM) {
		XXDM = xXDM;
	}
	@Override
	public String toString() {
		return "GradeInfo [ID=" + ID + ", NJID=" + NJID + ", NJMC=" + NJMC
				+ ", XXDM=" + XXDM + "]";
	}
	
}
