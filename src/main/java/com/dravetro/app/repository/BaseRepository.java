package com.dravetro.app.repository;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.dravetro.app.activity.AppApplication;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Requests to the school server through the app's FinalHttp; the answer is read with gson and
 * handed to the callback on the main thread.
 * postResult maps the whole body onto its class. The common calls read {status:1, data:...}:
 * data becomes the object or the (mutable) list; another status is a failure with the server's
 * error text. An HTTP error or a body that can't be read is a failure too.
 */
public class BaseRepository {
	private static final Gson gson = new Gson();

	public <T> void postResult(String url, Class<T> cls, AjaxParams params, AjaxCallBack<T> callBack) {
		AppApplication.getInstance().getFinalHttp().post(url, params, new JsonCallBack<T>(cls, false, callBack));
	}

	public <T> void postCommonResResult(String url, AjaxParams params, Class<T> cls, AjaxCallBack<T> callBack) {
		AppApplication.getInstance().getFinalHttp().post(url, params, new JsonCallBack<T>(cls, true, callBack));
	}

	public <T> void postCommonResResults(String url, AjaxParams params, Class<T> cls, AjaxCallBack<List<T>> callBack) {
		AppApplication.getInstance().getFinalHttp().post(url, params, new JsonCallBack<List<T>>(listOf(cls), true, callBack));
	}

	/** url carries its query string. */
	public <T> void getCommonResResults(String url, Class<T> cls, AjaxCallBack<List<T>> callBack) {
		AppApplication.getInstance().getFinalHttp().get(url, new JsonCallBack<List<T>>(listOf(cls), true, callBack));
	}

	private static Type listOf(Class<?> cls) {
		return TypeToken.getParameterized(ArrayList.class, cls).getType();
	}

	private static class JsonCallBack<T> extends AjaxCallBack<String> {
		private final Type type;
		private final boolean common;
		private final AjaxCallBack<T> callBack;

		JsonCallBack(Type type, boolean common, AjaxCallBack<T> callBack) {
			this.type = type;
			this.common = common;
			this.callBack = callBack;
		}

		@Override
		public void onSuccess(String body) {
			T result;
			try {
				JsonElement json = JsonParser.parseString(body);
				if (common) {
					JsonObject object = json.getAsJsonObject();
					if (object.get("status").getAsInt() != 1) {
						String error = object.getAsJsonObject("error").get("error").getAsString();
						callBack.onFailure(new Exception(error), 0, error);
						return;
					}
					json = object.get("data");
				}
				result = gson.fromJson(json, type);
			} catch (RuntimeException e) {
				callBack.onFailure(e, 0, e.getMessage());
				return;
			}
			callBack.onSuccess(result);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			callBack.onFailure(t, errorNo, strMsg);
		}
	}
}
