/*
 * Container for the data a teacher's login brings back: courses, classes, grades, teacher details
 * and class students. It has no @Table annotation of its own, unlike the ClassInfo, GradeInfo and
 * TeacherCourse entities it lists.
 */
package com.dravetro.app.entity;

import java.util.List;

public class LoginData {
	//教师所教授课程
	private List<TeacherCourse> keCheng;
	//班级
	private List<ClassInfo> banJi;
	//年级
	private List<GradeInfo> nianJi;
	//教师信息
	private TeacherInfo teacher;
	//班级学生
	private List<StudentInfo> xueSheng;
	
	
	
	public List<TeacherCourse> getKeCheng() {
		return keCheng;
	}
	public void setKeCheng(List<TeacherCourse> keCheng) {
		this.keCheng = keCheng;
	}
	public List<ClassInfo> getBanJi() {
		return banJi;
	}
	public void setBanJi(List<ClassInfo> banJi) {
		this.banJi = banJi;
	}
	public List<GradeInfo> getNianJi() {
		return nianJi;
	}
	public void setNianJi(List<GradeInfo> nianJi) {
		this.nianJi = nianJi;
	}
	public TeacherInfo getTeacher() {
		return teacher;
	}
	public void setTeacher(TeacherInfo teacher) {
		this.teacher = teacher;
	}
	/**
	 * xueSheng has this getter, but this class declares no setter for it.
	 */
	public List<StudentInfo> getXueSheng() {
		return xueSheng;
	}
	/**
	 * Shows classes, grades and teacher only; courses and students are left out.
	 */
	@Override
	public String toString() {
		return "LoginData [banJi=" + banJi + ", nianJi=" + nianJi + ", teacher="
				+ teacher + "]";
	}
	
}
