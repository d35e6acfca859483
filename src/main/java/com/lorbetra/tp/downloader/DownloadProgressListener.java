/*
 * Callback interface that receives a download size as an int.
 */
package com.lorbetra.tp.downloader;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
