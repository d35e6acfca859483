package com.dravetro.app.entity;

/**
 * A student of one of the teacher's classes. id is the student's own id (the key), BJID the class.
 */
public class StudentInfo {
	private int id;
	//班级ID
	private String BJID;
	//学生姓名
	private String xsxm;
	//学生账号
	private String xszh;

	public int getId() {
		return id;
	}
	public String getXsxm() {
		return xsxm;
	}
	public String getXszh() {
		return xszh;
	}
}
