/*
 * Stand-in for JPush's TagAliasCallback (the JPush push service is not rebuilt): the answer to
 * setting push tags; code 0 is success.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
