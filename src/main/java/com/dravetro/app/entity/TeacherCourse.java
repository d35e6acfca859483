/*
 * FinalDb entity for the teacher_course table, holding one course a teacher teaches: an int @Id
 * key, the course id KCID and the course name KCMC.
 */
package com.dravetro.app.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "teacher_course")
public class TeacherCourse {
	@Id
	private int id;
	//课程ID
	private int KCID;
	//课程名称
	private String KCMC;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getKCID() {
		return KCID;
	}
	public void setKCID(int kCID) {
		KCID = kCID;
	}
	public String getKCMC() {
		return KCMC;
	}
	public void setKCMC(String kCMC) {
		KCMC = kCMC;
	}
}
