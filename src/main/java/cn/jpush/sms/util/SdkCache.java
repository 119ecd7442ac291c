/*
 * Holds a process-wide singleton with in-memory string and long maps, plus a token and timestamp
 * loaded from SharedPreferences through SpReader. init must run first to create the maps, store
 * the application context and load the stored values. Before init, the getters return null or 0,
 * and putString creates its own map.
 */
package cn.jpush.sms.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class SdkCache {
    private static final String[] strings;

    private static SdkCache instance;
    public Map<String, Long> longCache;
    private Map<String, String> stringCache;
    public static Context appContext;

    private String token;
    private Long timestamp;

    private SdkCache() {

    }

    /**
     * Created on the first call with no locking; later calls return the same object.
     */
    public static SdkCache getInstance() {
        if (instance == null) {
            instance = new SdkCache();
        }
        return instance;
    }

    public Long getLongValue(String key, int currentTimeMillis) {
        // Returns 0 only when the map was never created. Otherwise the lookup key is the name
        // followed by the number in decimal, so "a" and 5 give "a5", and a missing entry gives
        // null.
        if (longCache == null) return 0l;
        return longCache.get(key + currentTimeMillis + "");
    }

    public String getString(String key) {
        if (stringCache != null) {
            return stringCache.get(key);
        }
        return null;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Replaces both maps, discarding any earlier entries, and keeps the application context rather
     * than the one passed in. The defaults "" and 0L fix the returned types, so the casts to
     * String and Long hold.
     */
    public void init(Context context) {
        stringCache = new HashMap();
        longCache = new HashMap();
        appContext = context.getApplicationContext();
        // 从 sp 灌入 cache
        token = (String) SpReader.getPreference(context, strings[0], "");
        timestamp = (Long) SpReader.getPreference(context, strings[1], 0l);
    }

    public void putString(String key, String value) {
        if (stringCache == null) {
            stringCache = new HashMap();
        }
        stringCache.put(key, value);
    }
    static
    {
        strings=new String[]{decode(""),decode("")};
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
