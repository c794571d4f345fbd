// Stand-in for the share and sign-in service's per-platform account store (the vendor SDK is not served).
// It holds the account ShareSDK hands out after sign-in; keys as in the vendor's store.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    private final Map<String, String> values = new HashMap<String, String>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    void putAll(Map<String, String> account) {
        values.putAll(account);
    }

    void removeAccount() {
        values.clear();
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserGender() {
        return get("gender");
    }

    public String getToken() {
        return get("token");
    }

    public long getExpiresTime() {
        String expires = get("expiresTime");
        return expires == null ? 0 : Long.parseLong(expires);
    }
}
