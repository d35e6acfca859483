/*
 * Stand-in for the school portal's server, which can't be had: every host name the app calls
 * (stubs/hosts maps them to 127.0.0.1) is answered here, on port 80 and, for the one https URL,
 * on 443 with the keystore the build makes in target/. Portal holds the data and the endpoints;
 * this class is the HTTP side: parameters, multipart uploads and the files under /dy01 and
 * /upload, served with Range support.
 */
package com.dravetro.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class PortalServer {
	static final File BASE = new File(System.getProperty("basedir", "."));
	static final File FILES = new File(BASE, "stubs/server/files");
	static final File UPLOADS = new File(BASE, "target/upload");
	static final String KEYSTORE = "target/portal.p12", KEYSTORE_PASSWORD = "changeit";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
	private static final String STARTED = "portal.server.started";

	/**
	 * Starts the server once per JVM; later calls return at once. Each Robolectric sandbox loads
	 * this class anew, so the mark is a system property, which the whole JVM shares.
	 */
	public static void start() {
		synchronized (System.class) {
			if (System.getProperty(STARTED) == null)
				startServers();
			System.setProperty(STARTED, "true");
		}
	}

	private static void startServers() {
		try {
			Portal.load(new File(BASE, "stubs/server/seed.json"));
			UPLOADS.mkdirs();
			// bound where stubs/hosts points the app's host names
			InetAddress host = InetAddress.getByName("app.schoolapp.example");
			final HttpServer http = HttpServer.create(new InetSocketAddress(host, 80), 0);
			final HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "portal");
				t.setDaemon(true);
				return t;
			});
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", PortalServer::handle);
				s.setExecutor(pool);
			}
			// The servers' own threads take the daemon flag of the thread that starts them, so
			// they never keep the JVM alive.
			Thread starter = new Thread(() -> {
				http.start();
				https.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (Exception e) {
			throw new IllegalStateException("portal server: " + e, e);
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(BASE, KEYSTORE))) {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** One request: its parameters (query string and body) and the uploaded file, if any. */
	static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		String fileName;
		byte[] file;

		String s(String key) {
			return params.get(key);
		}

		long n(String key) {
			String v = params.get(key);
			return v == null || v.isEmpty() ? 0 : Long.parseLong(v.trim());
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/dy01/")) {
				file(ex, new File(FILES, path));
			} else if (path.startsWith("/upload/")) {
				File up = new File(UPLOADS, path.substring(8));
				file(ex, up.isFile() ? up : new File(FILES, path));
			} else {
				Req r = new Req();
				form(ex.getRequestURI().getRawQuery(), r);
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data"))
					multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), r);
				else
					form(new String(body, StandardCharsets.UTF_8), r);
				JsonElement answer = Portal.answer(path, r);
				if (answer == null)
					send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void form(String s, Req r) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				r.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body: text parts become parameters, a file part the file. */
	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0 && at + sep.length + 2 <= body.length && body[at + sep.length] != '-') {
			int head = at + sep.length + 2;
			int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
			int next = indexOf(body, sep, data);
			String headers = new String(body, head, data - 4 - head, StandardCharsets.UTF_8);
			byte[] value = Arrays.copyOfRange(body, data, next - 2);
			String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
			if (fileName == null) {
				r.params.put(name, new String(value, StandardCharsets.UTF_8));
			} else {
				r.fileName = fileName;
				r.file = value;
			}
			at = next;
		}
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("; " + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Sends a file, or the byte range the Range header asks for (206 with Content-Range). */
	private static void file(HttpExchange ex, File f) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain", ("no such file: " + f.getName()).getBytes(StandardCharsets.UTF_8));
			return;
		}
		long length = f.length(), from = 0, to = length - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches()) {
			if (m.group(1).isEmpty()) {
				from = Math.max(0, length - Long.parseLong(m.group(2)));
			} else {
				from = Long.parseLong(m.group(1));
				if (!m.group(2).isEmpty())
					to = Math.min(to, Long.parseLong(m.group(2)));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		String name = f.getName();
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".pdf") ? "application/pdf"
				: name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
		long count = to - from + 1;
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", count + "");
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, count > 0 ? count : -1);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			while (count > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0)
					break;
				out.write(buf, 0, n);
				count -= n;
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}

	/** Stores an uploaded file under the upload folder and returns the name it is served by. */
	static synchronized String store(String fileName, byte[] data) throws IOException {
		String ext = fileName != null && fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')) : "";
		File f;
		int i = 0;
		do {
			f = new File(UPLOADS, "up" + System.currentTimeMillis() + "_" + (i++) + ext);
		} while (f.exists());
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f.getName();
	}
}
