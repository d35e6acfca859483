/*
 * Immutable description of one remote channel, built by MainForm's channel-list callback, with
 * helpers that derive a channel number, a cloud flag and a snapshot file path.
 */
package com.vs98.vsclient;

import android.content.Context;

public class ChNode
{
	private String title;
	private String devID;
	private int chID;
	private String name;
	private boolean ptz;
	private boolean online;
	
	public ChNode(String title, String devID, int chID, String name, boolean ptz, boolean online) 
	{
		this.title = title;
		this.devID = devID;
		this.chID = chID;
		this.name = name;
		this.ptz = ptz;
		this.online = online;
	}

	public String getTitle() 
	{
		return title;
	}
	
	public String getDevID() 
	{
		return devID;
	}

	public int getID() 
	{
		return chID;
	}
	
	public int getChNO() 
	{
		// Keeps only the low eight bits of the id, e.g. 0x0203 gives 3.
		return chID & 0xff;
	}

	public String getName() 
	{
		return name;
	}
	public boolean isCms()
	{
		return devID.length() > 0;
	}
	
	public boolean isPtz() 
	{
		return ptz;
	}
	
	public boolean isOnline()
	{
		return online;
	}
	
	/**
	 * Builds filesDir/devID_chID.jpg, e.g. device id A1 and id 3 give .../A1_3.jpg; the full id is
	 * used, not getChNO.
	 */
	public String getSnapshotName(Context context) 
	{
		return String.format("%s/%s_%d.jpg"
				, context.getFilesDir().toString(), devID, chID);
	}

	@Override
	public String toString() {
		return "ChNode [title=" + title + ", devID=" + devID + ", chID=" + chID + ", name=" + name + ", ptz=" + ptz + ", online=" + online +"]";
	}
}
