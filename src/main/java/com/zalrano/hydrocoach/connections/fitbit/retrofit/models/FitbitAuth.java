/*
 * Token response fields named in snake case so Gson matches the JSON keys directly.
 */
package com.zalrano.hydrocoach.connections.fitbit.retrofit.models;

public class FitbitAuth {
    public String access_token;
    public String user_id;
    public String expires_in;
    public String refresh_token;
    public String token_type;
}
