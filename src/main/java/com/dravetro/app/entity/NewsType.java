package com.dravetro.app.entity;

/**
 * A news category; id is the local key, typeId the server's.
 */
public class NewsType {
	private int id;
	private int typeId;
	//类型名称
	private String typeName;

	public int getTypeId() {
		return typeId;
	}
	public String getTypeName() {
		return typeName;
	}
}
