package com.google.api.services.androidpublisher.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * The purchase resource (status of a purchase made using the public API).
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Google Play Developer API.
 * </p>
 *
 */
public final class InappPurchase extends GenericJson {

  /**
   * The consumptionState of the inapp product.
   * <p>
   * The value may be {@code null}.
   * </p>
   */
  @Key
  private Integer consumptionState;

  /**
   * A developer-specified string that contains supplemental information about an order.
   * <p>
   * The value may be {@code null}.
   * </p>
   */
  @Key
  private String developerPayload;

  /**
   * This kind represents an inappPurchase object in the androidpublisher service.
   * <p>
   * The value may be {@code null}.
   * </p>
   */
  @Key
  private String kind;

  /**
   * The purchase state of the order.
   * <p>
   * The value may be {@code null}.
   * </p>
   */
  @Key
  private Integer purchaseState;

  /**
   * The time that the order was made in epoch timestamp.
   * <p>
   * The value may be {@code null}.
   * </p>
   */
  @Key @JsonString
  private Long purchaseTime;

  /**
   * The consumptionState of the inapp product.
   * @return value or {@code null} for none
   */
  public final Integer getConsumptionState() {
    // Fields are boxed so a key missing from the JSON stays null instead of reading as 0.
    return consumptionState;
  }

  /**
   * The consumptionState of the inapp product.
   * @param consumptionState consumptionState or {@code null} for none
   */
  public final InappPurchase setConsumptionState(Integer consumptionState) {
    // Setters return this so calls chain, for example new
    // InappPurchase().setKind(k).setPurchaseState(s).
    this.consumptionState = consumptionState;
    return this;
  }

  /**
   * A developer-specified string that contains supplemental information about an order.
   * @return value or {@code null} for none
   */
  public final String getDeveloperPayload() {
    return developerPayload;
  }

  /**
   * A developer-specified string that contains supplemental information about an order.
   * @param developerPayload developerPayload or {@code null} for none
   */
  public final InappPurchase setDeveloperPayload(String developerPayload) {
    // Stored as given; no length or content check is made here.
    this.developerPayload = developerPayload;
    return this;
  }

  /**
   * This kind represents an inappPurchase object in the androidpublisher service.
   * @return value or {@code null} for none
   */
  public final String getKind() {
    return kind;
  }

  /**
   * This kind represents an inappPurchase object in the androidpublisher service.
   * @param kind kind or {@code null} for none
   */
  public final InappPurchase setKind(String kind) {
    this.kind = kind;
    return this;
  }

  /**
   * The purchase state of the order.
   * @return value or {@code null} for none
   */
  public final Integer getPurchaseState() {
    return purchaseState;
  }

  /**
   * The purchase state of the order.
   * @param purchaseState purchaseState or {@code null} for none
   */
  public final InappPurchase setPurchaseState(Integer purchaseState) {
    this.purchaseState = purchaseState;
    return this;
  }

  /**
   * The time that the order was made in epoch timestamp.
   * @return value or {@code null} for none
   */
  public final Long getPurchaseTime() {
    // With @JsonString the value travels as a JSON string; this getter returns it parsed to a
    // Long, or null when absent.
    return purchaseTime;
  }

  /**
   * The time that the order was made in epoch timestamp.
   * @param purchaseTime purchaseTime or {@code null} for none
   */
  public final InappPurchase setPurchaseTime(Long purchaseTime) {
    this.purchaseTime = purchaseTime;
    return this;
  }

  /**
   * Narrows the return type so set can chain with the typed setters; the cast holds because
   * GenericJson.set returns this object.
   */
  @Override
  public final InappPurchase set(String fieldName, Object value) {
    return (InappPurchase) super.set(fieldName, value);
  }

  /**
   * Narrows the return type; the cast holds because the copy keeps this runtime class.
   */
  @Override
  public final InappPurchase clone() {
    return (InappPurchase) super.clone();
  }

}
