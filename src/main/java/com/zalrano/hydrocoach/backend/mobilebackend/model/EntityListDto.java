package com.zalrano.hydrocoach.backend.mobilebackend.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for EntityListDto.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Mobilebackend. For a detailed explanation see: <a href="https://developers.google.com/api-client-library/java/google-http-java-client/json">https://developers.google.com/api-client-library/java/google-http-java-client/json</a> </p>
 *
 */
public final class EntityListDto extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<EntityDto> entries;

  /**
   * @return value or {@code null} for none
   */
  public final List<EntityDto> getEntries() {
    // This is null, not an empty list, when the response has no entries member. Check it before
    // iterating.
    return entries;
  }

  /**
   * @param entries entries or {@code null} for none
   */
  public final EntityListDto setEntries(List<EntityDto> entries) {
    this.entries = entries;
    return this;
  }

  /**
   * Unknown names are kept as extra entries; the return type is narrowed for chaining.
   */
  @Override
  public final EntityListDto set(String fieldName, Object value) {
    return (EntityListDto) super.set(fieldName, value);
  }

  @Override
  public final EntityListDto clone() {
    return (EntityListDto) super.clone();
  }

}
