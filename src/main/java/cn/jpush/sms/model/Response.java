package cn.jpush.sms.model;

import java.util.HashMap;
import java.util.Map;

/**
 * What util.HttpClient got back from an address: the status code, the body and two headers.
 */
public class Response {
    private String url;
    private int code;
    private String body;
    private Map<String, String> headers = new HashMap<>();

    public Response(String url) {
        this.url = url;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }
}
