/*
 * Combines Volley's success and error callbacks so one object can serve as both listeners.
 */
package com.zendatra.shop.plugin;

import com.android.volley.Response;

public interface ResponseListener<T> extends Response.ErrorListener, Response.Listener<T> {
}
