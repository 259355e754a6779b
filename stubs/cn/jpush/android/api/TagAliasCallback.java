/*
 * Stand-in for the JPush SDK's TagAliasCallback: told the outcome of JPushInterface.setTags
 * (0 is success).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
