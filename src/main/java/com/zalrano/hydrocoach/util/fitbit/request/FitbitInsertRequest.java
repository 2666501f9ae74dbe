/*
 * A Volley POST that adds or changes a Fitbit water log. Volley encodes getParams as the form
 * body, and the constructor's token becomes a bearer header. parseNetworkResponse turns the JSON
 * answer into a FitbitInsertResult for the listener.
 */
package com.zalrano.hydrocoach.util.fitbit.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalrano.hydrocoach.util.fitbit.response.FitbitInsertResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds a water log to Fitbit, or changes one (the url names the log): a form post of amount, unit and, for a new
 * log, the date; the answer carries the log's id.
 */
public class FitbitInsertRequest extends Request<FitbitInsertResult> {

    private final Response.Listener<FitbitInsertResult> listener;
    /**
     * The caller's map is kept as given, not copied, so changing it before the request is sent
     * changes the body.
     */
    private final Map<String, String> params;
    private final String accessToken;

    public FitbitInsertRequest(String url, String accessToken, Map<String, String> params,
                               Response.Listener<FitbitInsertResult> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.accessToken = accessToken;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }

    @Override
    protected Response<FitbitInsertResult> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded as UTF-8 and must hold a waterLog object with a logId; getString
            // also accepts a numeric logId and returns it as text.
            JSONObject waterLog = new JSONObject(new String(response.data, StandardCharsets.UTF_8)).getJSONObject("waterLog");
            return Response.success(new FitbitInsertResult(true, waterLog.getString("logId")), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            // A body that does not parse still reaches the listener, as success=false with no id,
            // not the error listener, so callers have to check the flag.
            return Response.success(new FitbitInsertResult(false, null), HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    @Override
    protected void deliverResponse(FitbitInsertResult result) {
        listener.onResponse(result);
    }
}
