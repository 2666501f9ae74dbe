package com.zalrano.hydrocoach.backend.mobilebackend.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for Filter.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Mobilebackend. For a detailed explanation see: <a href="https://developers.google.com/api-client-library/java/google-http-java-client/json">https://developers.google.com/api-client-library/java/google-http-java-client/json</a> </p>
 *
 */
public final class Filter extends GenericJson {

  @Override
  public final Filter set(String fieldName, Object value) {
    return (Filter) super.set(fieldName, value);
  }

  @Override
  public final Filter clone() {
    return (Filter) super.clone();
  }

}
