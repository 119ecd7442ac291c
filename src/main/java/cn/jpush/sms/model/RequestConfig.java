package cn.jpush.sms.model;

import java.util.Map;

/**
 * Where and how util.HttpClient posts: the address, extra headers and the timeouts (negative:
 * the connection's own).
 */
public class RequestConfig {
    private String url;
    private Map<String, String> headers;
    private int connectTimeout = -1;
    private int readTimeout = -1;

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
