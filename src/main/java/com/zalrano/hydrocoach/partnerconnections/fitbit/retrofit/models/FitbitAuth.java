/*
 * Holds the fields of an OAuth token response; the names match the JSON keys because Gson maps by
 * field name.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models;

public class FitbitAuth {
    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String token_type;
    public String user_id;
}
