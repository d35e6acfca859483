package com.dravetro.app.util;

/**
 * The parts of a file URL.
 */
public class SubStrUtil {
	private String url;

	public SubStrUtil(String url) {
		this.url = url;
	}

	/** The file name: what follows the last '/', the name the downloader saves the file under. */
	public String getFullName() {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
