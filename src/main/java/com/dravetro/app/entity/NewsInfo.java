/*
 * Serializable news item with a title, image, publish time, description and type id. The
 * six-argument constructor fills it through the setters. _id is a separate field marked @Id that
 * the constructor never sets.
 */
package com.dravetro.app.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

public class NewsInfo implements Serializable{
		@Id
		private int _id;
		private int sid ;
		private String title;
	    private String img;   
	    private String pubtime;     
	    private String descr;  
	    private int typeid;
	    /**
	     * Declared explicitly, because adding the six-argument constructor removes Java's implicit
	     * no-argument one.
	     */
	    public NewsInfo(){}
	    /**
	     * Parameters map to differently named fields: id goes to sid, ptime to pubtime and desc to
	     * descr.
	     */
	    public NewsInfo(int id,String title,String img,String ptime,String desc,int typeid){
	    	this.setSid(id) ;
	    	this.setTitle(title) ; 
	    	this.setImg(img) ; 
	    	this.setPubtime(ptime);
	    	this.setDescr(desc) ; 
	    	this.setTypeid(typeid);
	    }
		@Override
		public String toString() {
			// Labels sid as "id" and leaves out typeid and _id.
			return "NewsInfo [id=" + getSid() + ", title=" + getTitle() + ", img=" + getImg() + ", ptime=" + getPubtime()
					+ ", desc=" + getDescr() + "]";
		}  
		public int getSid() {
			return sid;
		}
		public void setSid(int sid) {
			this.sid = sid;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getImg() {
			return img;
		}
		public void setImg(String img) {
			this.img = img;
		}
		public String getPubtime() {
			return pubtime;
		}
		public void setPubtime(String pubtime) {
			this.pubtime = pubtime;
		}
		public String getDescr() {
			return descr;
		}
		public void setDescr(String descr) {
			this.descr = descr;
		}
		public int getTypeid() {
			return typeid;
		}
		public void setTypeid(int typeid) {
			this.typeid = typeid;
		}
		public int get_id() {
			return _id;
		}
		public void set_id(int _id) {
			this._id = _id;
		}  
}
