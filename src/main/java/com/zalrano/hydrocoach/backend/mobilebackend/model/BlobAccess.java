package com.zalrano.hydrocoach.backend.mobilebackend.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for BlobAccess.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Mobilebackend. For a detailed explanation see: <a href="https://developers.google.com/api-client-library/java/google-http-java-client/json">https://developers.google.com/api-client-library/java/google-http-java-client/json</a> </p>
 *
 */
public final class BlobAccess extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String accessUrl;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String mandatoryHeaders;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String shortLivedUrl;

  /**
   * @return value or {@code null} for none
   */
  public final String getAccessUrl() {
    return accessUrl;
  }

  /**
   * @param accessUrl accessUrl or {@code null} for none
   */
  public final BlobAccess setAccessUrl(String accessUrl) {
    this.accessUrl = accessUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public final String getMandatoryHeaders() {
    return mandatoryHeaders;
  }

  /**
   * @param mandatoryHeaders mandatoryHeaders or {@code null} for none
   */
  public final BlobAccess setMandatoryHeaders(String mandatoryHeaders) {
    // mandatoryHeaders is one String, not a map, so any structure inside it is parsed by the
    // caller.
    this.mandatoryHeaders = mandatoryHeaders;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public final String getShortLivedUrl() {
    return shortLivedUrl;
  }

  /**
   * @param shortLivedUrl shortLivedUrl or {@code null} for none
   */
  public final BlobAccess setShortLivedUrl(String shortLivedUrl) {
    this.shortLivedUrl = shortLivedUrl;
    return this;
  }

  @Override
  public final BlobAccess set(String fieldName, Object value) {
    return (BlobAccess) super.set(fieldName, value);
  }

  /**
   * The cast holds because the class is final and clone keeps the runtime class.
   */
  @Override
  public final BlobAccess clone() {
    return (BlobAccess) super.clone();
  }

}
