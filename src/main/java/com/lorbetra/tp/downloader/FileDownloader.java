package com.lorbetra.tp.downloader;

import android.content.Context;

import com.dravetro.app.util.SubStrUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程文件下载器: the file is cut into one block per thread; each thread fetches its block with
 * an HTTP Range request and writes it at its place in one file, saveDir/<file name of the url>.
 */
public class FileDownloader {
	private String downloadUrl;
	private File saveFile;
	private int fileSize;
	private Thread[] threads;
	/** 已下载的字节数 */
	private int downloadSize;
	private IOException error;
	/**
	 * Volatile because the fetch threads read this flag without holding the lock.
	 */
	private volatile boolean exit;

	/**
	 * Asks the server for the file's size; a refused or unreachable url throws.
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum)
			throws IOException {
		this.downloadUrl = downloadUrl;
		this.threads = new Thread[threadNum];
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		// HEAD returns the headers and no body, which is enough to learn the size.
		conn.setRequestMethod("HEAD");
		conn.setConnectTimeout(5000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(downloadUrl + ": HTTP " + conn.getResponseCode());
		}
		fileSize = conn.getContentLength();
		conn.disconnect();
		// getContentLength gives -1 when the length is not sent or does not fit an int.
		if (fileSize <= 0) {
			throw new IOException(downloadUrl + ": unknown size");
		}
		saveFile = new File(saveDir, new SubStrUtil(downloadUrl).getFullName());
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Downloads the blocks and reports the bytes written so far each time the count grows, the
	 * last time with the whole file size. Throws when a block fails or comes short.
	 */
	public void download(DownloadProgressListener listener) throws Exception {
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		// This makes the file exactly fileSize long before any block is written, cutting or
		// extending a file already there.
		file.setLength(fileSize);
		file.close();
		// Ceiling division, so the blocks cover the whole file. For example, 10 bytes on 3 threads
		// gives a block of 4 and the ranges 0-3, 4-7 and 8-9.
		int block = (fileSize + threads.length - 1) / threads.length;
		for (int i = 0; i < threads.length; i++) {
			final int start = i * block;
			// End is inclusive, as the Range header needs, and the last block is clipped to the
			// file.
			final int end = Math.min(fileSize, start + block) - 1;
			threads[i] = new Thread() {
				public void run() {
					try {
						fetch(start, end);
					} catch (IOException e) {
						synchronized (FileDownloader.this) {
							error = e;
							FileDownloader.this.notifyAll();
						}
					}
				}
			};
			threads[i].start();
		}
		int reported = 0;
		while (reported < fileSize) {
			synchronized (this) {
				// Waits only when nothing has changed. The 1 s bound lets the loop notice threads
				// that ended without an error.
				if (downloadSize == reported && error == null && !exit) {
					wait(1000);
				}
				if (error != null) {
					throw error;
				}
				if (exit) {
					return;
				}
				// No progress and no thread left alive means some block ended short.
				if (downloadSize == reported) {
					if (!alive()) {
						throw new IOException(downloadUrl + ": incomplete");
					}
					continue;
				}
				reported = downloadSize;
			}
			// Called outside the lock so the fetch threads are not held up while the listener
			// runs.
			listener.onDownloadSize(reported);
		}
	}

	private boolean alive() {
		for (Thread thread : threads) {
			if (thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	private void fetch(int start, int end) throws IOException {
		// Start exceeds end when there are more threads than bytes, for example 2 bytes on 3
		// threads.
		if (start > end) {
			return;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		// Only 206 is accepted. A 200 would carry the whole file, not this block.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			throw new IOException(downloadUrl + ": HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		try {
			file.seek(start);
			byte[] buffer = new byte[8192];
			int len;
			// Exit is checked before each read, so a stop takes effect after at most one more
			// buffer.
			while (!exit && (len = in.read(buffer)) != -1) {
				file.write(buffer, 0, len);
				synchronized (this) {
					downloadSize += len;
					notifyAll();
				}
			}
		} finally {
			file.close();
			in.close();
			conn.disconnect();
		}
	}

	/** 退出下载: the threads stop after their current read. */
	public void exit() {
		exit = true;
		synchronized (this) {
			notifyAll();
		}
	}
}
