/*
 * Stand-in for afinal's AjaxParams (afinal is served by no registry): the form fields of a
 * FinalHttp request, in the order they were put.
 */
package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	/** The fields as a URL-encoded form body, "key=value&key=value". */
	public String getParamString() {
		StringBuilder result = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (result.length() > 0) {
					result.append('&');
				}
				result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return result.toString();
	}
}
