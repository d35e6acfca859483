package com.dravetro.app.entity;

/**
 * The server's answer: status 1 means success, otherwise error holds the reason.
 */
public class RestData {
	private int status;
	private ErrorInfo error;
	private String num;

	public int getStatus() {
		return status;
	}
	public ErrorInfo getError() {
		return error;
	}
	public String getNum() {
		return num;
	}

	public static class ErrorInfo {
		private String error;

		public String getError() {
			return error;
		}
	}
}
