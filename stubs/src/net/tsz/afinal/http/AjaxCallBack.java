/*
 * Stand-in for afinal's AjaxCallBack (afinal is served by no registry): what a request answers,
 * called on the main thread. Callers override the methods they need and call super.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
