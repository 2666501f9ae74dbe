package com.zalrano.hydrocoach.backend.mobilebackend.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

/**
 * Model definition for EntityDto.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Mobilebackend. For a detailed explanation see: <a href="https://developers.google.com/api-client-library/java/google-http-java-client/json">https://developers.google.com/api-client-library/java/google-http-java-client/json</a> </p>
 *
 */
public final class EntityDto extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private DateTime createdAt;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String createdBy;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String kindName;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String owner;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Object properties;

  /**
   * The value may be {@code null}.
   */
  @Key
  private DateTime updatedAt;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String updatedBy;

  /**
   * @return value or {@code null} for none
   */
  public final DateTime getCreatedAt() {
    return createdAt;
  }

  /**
   * @param createdAt createdAt or {@code null} for none
   */
  public final EntityDto setCreatedAt(DateTime createdAt) {
    // DateTime values travel in JSON as RFC 3339 strings; createdAt and updatedAt are null when
    // the server omits them.
    this.createdAt = createdAt;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public final String getCreatedBy() {
    return createdBy;
  }

  /**
   * @param createdBy createdBy or {@code null} for none
   */
  public final EntityDto setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public final String getId() {
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public final EntityDto setId(String id) {
    // id is always a String here, even if the value looks numeric.
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public final String getKindName() {
    return kindName;
  }

  /**
   * @param kindName kindName or {@code null} for none
   */
  public final EntityDto setKindName(String kindName) {
    this.kindName = kindName;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public final String getOwner() {
    return owner;
  }

  /**
   * @param owner owner or {@code null} for none
   */
  public final EntityDto setOwner(String owner) {
    this.owner = owner;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public final Object getProperties() {
    return properties;
  }

  /**
   * @param properties properties or {@code null} for none
   */
  public final EntityDto setProperties(Object properties) {
    // properties is typed Object, so a parsed value arrives as a generic map or list rather than a
    // model class. Callers must check its type before casting.
    this.properties = properties;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public final DateTime getUpdatedAt() {
    return updatedAt;
  }

  /**
   * @param updatedAt updatedAt or {@code null} for none
   */
  public final EntityDto setUpdatedAt(DateTime updatedAt) {
    this.updatedAt = updatedAt;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public final String getUpdatedBy() {
    return updatedBy;
  }

  /**
   * @param updatedBy updatedBy or {@code null} for none
   */
  public final EntityDto setUpdatedBy(String updatedBy) {
    this.updatedBy = updatedBy;
    return this;
  }

  @Override
  public final EntityDto set(String fieldName, Object value) {
    return (EntityDto) super.set(fieldName, value);
  }

  /**
   * The cast holds because the class is final and clone keeps the runtime class.
   */
  @Override
  public final EntityDto clone() {
    return (EntityDto) super.clone();
  }

}
