/*
 * FinalDb entity stored in the bought_res_record table, holding one purchased resource. The common
 * resource fields come first. imgUrlAllPath, point, videoId and views serve video resources, and
 * httpPath serves movie and animation resources. The class only pairs each field with a getter and
 * setter, and toString prints them all.
 */
package com.dravetro.app.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Table name used for every FinalDb query on this class; changing it points the class at a
 * different table.
 */
@Table(name = "bought_res_record")
public class BoughtResRecord {
    //	资源
	@Id
	private int id;
	private String resID;
	private String courseName;//课程名称
	private String descripe;
	private String fileFormat;
	private String grade;
	private String mediumName;

	private String resTypeName;
	private String title;
	private String uploadDate;
	private String category;
    /**
     * Teacher account id; it is stored and printed like the other fields.
     */
    private String teacher_accid;
    public String getTeacher_accid() {
        return teacher_accid;
    }

    public void setTeacher_accid(String teacher_accid) {
        this.teacher_accid = teacher_accid;
    }

    public String getAuthorName() {
        return authorName;
    }
    /**
     * The author fields are declared between methods; the getter above reads this field all the
     * same.
     */
    private String authorName;
    private String authorSchool;

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorSchool() {
        return authorSchool;
    }

    public void setAuthorSchool(String authorSchool) {
        this.authorSchool = authorSchool;
    }

    //    视频
	private String imgUrlAllPath;
	/**
	 * point and views are held as String, so any numeric use needs parsing by the caller.
	 */
	private String point;
	private String videoId;
	private String views;
	
	//    电影,动画
	private String httpPath;

	public String getImgUrlAllPath() {
		return imgUrlAllPath;
	}

	public void setImgUrlAllPath(String imgUrlAllPath) {
		this.imgUrlAllPath = imgUrlAllPath;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getHttpPath() {
		return httpPath;
	}

	public void setHttpPath(String httpPath) {
		this.httpPath = httpPath;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getResID() {
		return resID;
	}
	public void setResID(String resID) {
		this.resID = resID;
	}
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public String getDescripe() {
		return descripe;
	}
	public void setDescripe(String descripe) {
		this.descripe = descripe;
	}
	public String getFileFormat() {
		return fileFormat;
	}
	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getMediumName() {
		return mediumName;
	}
	public void setMediumName(String mediumName) {
		this.mediumName = mediumName;
	}
	public String getResTypeName() {
		return resTypeName;
	}
	public void setResTypeName(String resTypeName) {
		this.resTypeName = resTypeName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUploadDate() {
		return uploadDate;
	}
	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	/**
	 * Prints identifiers and author data first, then the media and general fields, in a different
	 * order from their declarations.
	 */
	@Override
	public String toString() {
		return "BoughtResRecord [id=" + id + ", resID=" + resID
				+ ", authorName=" + authorName + ", authorSchool=" + authorSchool + ", imgUrlAllPath="	+ imgUrlAllPath 
				+ ", point=" + point + ", videoId=" + videoId + ", views=" + views 
				+ ", httpPath=" + httpPath 
				+ ", courseName=" + courseName
				+ ", descripe=" + descripe + ", fileFormat=" + fileFormat
				+ ", grade=" + grade + ", mediumName=" + mediumName
				+ ", resTypeName=" + resTypeName + ", title=" + title
				+ ", uploadDate=" + uploadDate + ", category=" + category + ", teacher_accid=" + teacher_accid + "]";
	}
}
