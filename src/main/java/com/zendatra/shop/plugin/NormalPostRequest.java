/*
 * Volley request that posts a map of parameters and delivers the reply as a JSONObject. Volley
 * calls getParams to build the form body and parseNetworkResponse to turn the bytes into JSON. It
 * then calls deliverResponse, which hands the result to the listener given at construction.
 */
package com.zendatra.shop.plugin;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST whose parameters travel as a form body; the answer is parsed as JSON.
 */
public class NormalPostRequest extends Request<JSONObject> {
    private Map<String, String> mParams;
    private Response.Listener<JSONObject> mListener;

    public NormalPostRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mParams = params;
        mListener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes this map as the POST body; the map is held as passed in, not copied.
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8 when the
            // header names none.
            String iJson = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(iJson), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A body that is not a JSON object, or an unknown charset, reaches the error listener
            // as a ParseError instead of the listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
