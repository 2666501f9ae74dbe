package com.zalrano.hydrocoach.backend.mobilebackend;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * Base class for all Mobilebackend requests.
 */
public abstract class MobilebackendRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public MobilebackendRequest(Mobilebackend client, String method, String uriTemplate,
      Object content, Class<T> responseClass) {
    // The superclass keeps client, method, URI template and body; responseClass is the type the
    // JSON response is parsed into.
    super(client, method, uriTemplate, content, responseClass);
  }

  /** Selector specifying which fields to include in a partial response. */
  @Key
  private String fields;

  /** API key. Your API key identifies your project and provides you with API access, quota, and reports. Required unless you provide an OAuth 2.0 token. */
  @Key
  private String key;

  /** OAuth 2.0 token for the current user. */
  @Key("oauth_token")
  private String oauthToken;

  /** Returns response with indentations and line breaks. */
  @Key
  private Boolean prettyPrint;

  /** An opaque string that represents a user for quota purposes. */
  @Key
  private String quotaUser;

  @Key
  private String userIp;

  /** Data format for the response. */
  @Key
  private String alt;

  /**
   * Selector specifying which fields to include in a partial response.
   *
   * @return fields or {@code null} for none
   */
  public String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public MobilebackendRequest<T> setFields(String fields) {
    // Each setter returns this so parameters can be chained before execute().
    this.fields = fields;
    return this;
  }

  /**
   * API key. Your API key identifies your project and provides you with API access, quota, and reports. Required unless you provide an OAuth 2.0 token.
   *
   * @return key or {@code null} for none
   */
  public String getKey() {
    return key;
  }

  /** API key. Your API key identifies your project and provides you with API access, quota, and reports. Required unless you provide an OAuth 2.0 token. */
  public MobilebackendRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  /**
   * OAuth 2.0 token for the current user.
   *
   * @return oauthToken or {@code null} for none
   */
  public String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public MobilebackendRequest<T> setOauthToken(String oauthToken) {
    this.oauthToken = oauthToken;
    return this;
  }

  /**
   * Returns response with indentations and line breaks.
   *
   * @return prettyPrint or {@code null} for none
   */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. */
  public MobilebackendRequest<T> setPrettyPrint(Boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  /**
   * An opaque string that represents a user for quota purposes.
   *
   * @return quotaUser or {@code null} for none
   */
  public String getQuotaUser() {
    return quotaUser;
  }

  /** An opaque string that represents a user for quota purposes. */
  public MobilebackendRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  /**
   * @return userIp or {@code null} for none
   */
  public String getUserIp() {
    return userIp;
  }

  public MobilebackendRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  /**
   * Data format for the response.
   *
   * @return alt or {@code null} for none
   */
  public String getAlt() {
    return alt;
  }

  /** Data format for the response. */
  public MobilebackendRequest<T> setAlt(String alt) {
    this.alt = alt;
    return this;
  }

  /**
   * This cast always holds because the only constructor accepts a Mobilebackend client, so the
   * stored client is one.
   */
  @Override
  public final Mobilebackend getAbstractGoogleClient() {
    return (Mobilebackend) super.getAbstractGoogleClient();
  }

  /**
   * These overrides only narrow the return type so chaining keeps the MobilebackendRequest type.
   * The casts hold because the superclass methods return this.
   */
  @Override
  public MobilebackendRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (MobilebackendRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public MobilebackendRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (MobilebackendRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public MobilebackendRequest<T> set(String parameterName, Object value) {
    return (MobilebackendRequest<T>) super.set(parameterName, value);
  }
}
