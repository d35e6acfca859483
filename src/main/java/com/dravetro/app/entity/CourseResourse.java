/*
 * One courseware or course record stored locally through FinalDb, with the server's ids, display
 * fields and a local type tag set via setType. Because id is the auto key, the same resource can
 * appear as several rows, one per local type.
 */
package com.dravetro.app.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A courseware resource. id is the local auto key: one resource is stored once per type
 * (news, collect, buy, upload, seach).
 */
public class CourseResourse implements Serializable{
	/**
	 * FinalDb's primary key, separate from resId, which is the server's resource id.
	 */
	@Id
	private int id;
	//资源ID
	private int resId;
	//收藏记录ID
	private int lid;
	//购买记录ID
	private int buyId;
	//分类ID
	private String classid;
	//0 课件, 1 课程
	private int category;
	private String title;
	private String imgUrl;
	private String point;
	private String views;
	private String username;
	private String grades;
	private String courseName;
	private String descripe;
	private String httpPath;
	private String mediumName;
	private String resType;
	//本地类型
	private String type;

	public int getResId() {
		return resId;
	}
	public int getLid() {
		return lid;
	}
	public int getBuyId() {
		return buyId;
	}
	public int getCategory() {
		return category;
	}
	public String getTitle() {
		return title;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	/**
	 * Apart from setType, this is the only setter; the other fields have no writer in this class.
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getPoint() {
		return point;
	}
	public String getViews() {
		return views;
	}
	public String getUsername() {
		return username;
	}
	public String getGrades() {
		return grades;
	}
	public String getCourseName() {
		return courseName;
	}
	public String getDescripe() {
		return descripe;
	}
	public String getHttpPath() {
		return httpPath;
	}
	public String getMediumName() {
		return mediumName;
	}
	public String getResType() {
		return resType;
	}
	public void setType(String type) {
		this.type = type;
	}
}
