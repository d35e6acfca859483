/*
 * Declares two scan callbacks and the IPCNode holder they pass. IPCNode's five fields are written
 * only through setters and are read back only through toString.
 */
package com.vs98.vsclient;

/**
 * Callbacks of an IPC scan started by MainForm.BeginScanIPCDevice; both run on the native scan
 * thread.
 */
public interface IPCScanEvent
{
	void OnScanOver();
	void InsertNode(IPCNode node);
	
	public static class IPCNode
	{
		private String ipAddr;
		private String macAddr;
		private int port;
		private String id;
		private String model;
		
		public void setIpAddr(String ipAddr) 
		{
			this.ipAddr = ipAddr;
		}
		
		public void setMacAddr(String macAddr) 
		{
			this.macAddr = macAddr;
		}
		
		public void setPort(int port) 
		{
			this.port = port;
		}
		
		public void setId(String id) 
		{
			this.id = id;
		}
		
		public void setModel(String model) 
		{
			this.model = model;
		}
		
		@Override
		public String toString() {
			// Unset fields print as null, and an unset port prints as 0. For example, a node with
			// only ipAddr set prints "IPCNode [ipAddr=..., macAddr=null, port=0, id=null,
			// model=null]".
			return "IPCNode [ipAddr=" + ipAddr + ", macAddr=" + macAddr + ", port=" + port + ", id=" + id + ", model=" + model + "]";
		}
	}
}
