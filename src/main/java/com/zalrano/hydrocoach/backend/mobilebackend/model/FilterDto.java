package com.zalrano.hydrocoach.backend.mobilebackend.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for FilterDto.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Mobilebackend. For a detailed explanation see: <a href="https://developers.google.com/api-client-library/java/google-http-java-client/json">https://developers.google.com/api-client-library/java/google-http-java-client/json</a> </p>
 *
 */
public final class FilterDto extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Filter datastoreFilter;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String operator;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<FilterDto> subfilters;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<Object> values;

  /**
   * @return value or {@code null} for none
   */
  public final Filter getDatastoreFilter() {
    // The Filter here holds its content only as untyped entries, with no typed getters.
    return datastoreFilter;
  }

  /**
   * @param datastoreFilter datastoreFilter or {@code null} for none
   */
  public final FilterDto setDatastoreFilter(Filter datastoreFilter) {
    this.datastoreFilter = datastoreFilter;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public final String getOperator() {
    return operator;
  }

  /**
   * @param operator operator or {@code null} for none
   */
  public final FilterDto setOperator(String operator) {
    this.operator = operator;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public final List<FilterDto> getSubfilters() {
    // Subfilters nest FilterDto within FilterDto, so a filter forms a tree. This class sets no
    // limit on its depth.
    return subfilters;
  }

  /**
   * @param subfilters subfilters or {@code null} for none
   */
  public final FilterDto setSubfilters(List<FilterDto> subfilters) {
    this.subfilters = subfilters;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public final List<Object> getValues() {
    // Elements are parsed as generic JSON values such as strings, numbers, maps or lists. Callers
    // must check each element's type.
    return values;
  }

  /**
   * @param values values or {@code null} for none
   */
  public final FilterDto setValues(List<Object> values) {
    this.values = values;
    return this;
  }

  @Override
  public final FilterDto set(String fieldName, Object value) {
    return (FilterDto) super.set(fieldName, value);
  }

  @Override
  public final FilterDto clone() {
    return (FilterDto) super.clone();
  }

}
