/*
 * Plain holder for a teacher's name and account plus an int color. It has no table annotation, and
 * its private fields are reached only through the getters and setters.
 */
package com.dravetro.app.entity;

/**
 *	教师姓名与账号实体类
 */
public class ZWTeacher{
	private String name;
	private String zhangHao;
	private int	color;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getZhangHao() {
		return zhangHao;
	}
	public void setZhangHao(String zhangHao) {
		this.zhangHao = zhangHao;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
}
