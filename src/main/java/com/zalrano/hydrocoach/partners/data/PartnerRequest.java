/*
 * A Volley GET request whose body is decoded as UTF-8 text and turned by Gson into the given
 * class. The parsed object goes to the listener, while malformed JSON becomes a ParseError for the
 * error listener.
 */
package com.zalrano.hydrocoach.partners.data;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;

/**
 * Loads a recommendations file and reads it into the given class.
 */
public class PartnerRequest<T> extends Request<T> {

    private final Class<T> type;
    private final Response.Listener<T> listener;

    public PartnerRequest(String url, Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Cache headers from the response decide how Volley may cache the result. The charset
            // is fixed to UTF-8 whatever the response declares, and an empty body parses to null.
            return Response.success(new Gson().fromJson(new String(response.data, StandardCharsets.UTF_8), type),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            return Response.error(new com.android.volley.ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
