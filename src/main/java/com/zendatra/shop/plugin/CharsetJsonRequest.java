package com.zendatra.shop.plugin;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON request whose answer is read as UTF-8 whatever charset its headers name, so that Chinese
 * text (e.g. a WeChat nickname) is not garbled.
 */
public class CharsetJsonRequest extends JsonRequest<JSONObject> {

    public CharsetJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
