/*
 * A Volley DELETE for one Fitbit water log, sent with a bearer token fixed at construction; its
 * parsed answer goes to the listener on Volley's delivery thread.
 */
package com.zalrano.hydrocoach.util.fitbit.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalrano.hydrocoach.util.fitbit.response.FitbitDeleteResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Deletes a water log at Fitbit; an answer without error means it is gone.
 */
public class FitbitDeleteRequest extends Request<FitbitDeleteResult> {

    private final Response.Listener<FitbitDeleteResult> listener;
    /**
     * Fixed at construction, so a later sign-in does not reach a request already built.
     */
    private final String accessToken;

    public FitbitDeleteRequest(String url, String accessToken, Response.Listener<FitbitDeleteResult> listener,
                               Response.ErrorListener errorListener) {
        super(Method.DELETE, url, errorListener);
        this.listener = listener;
        this.accessToken = accessToken;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }

    @Override
    protected Response<FitbitDeleteResult> parseNetworkResponse(NetworkResponse response) {
        // Success means a 2xx status, found by integer division: 204/100 = 2 gives true and
        // 401/100 = 4 gives false; the body is never read.
        return Response.success(new FitbitDeleteResult(response.statusCode / 100 == 2), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(FitbitDeleteResult result) {
        listener.onResponse(result);
    }
}
