package com.zalrano.hydrocoach.backend.mobilebackend;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

/**
 * Mobilebackend request initializer for setting properties like key and userIp.
 *
 * <p>
 * The simplest usage is to use it to set the key parameter:
 * </p>
 *
 * <pre>
     public static final GoogleClientRequestInitializer KEY_INITIALIZER =
         new MobilebackendRequestInitializer(KEY);
 * </pre>
 *
 * <p>
 * There is also a constructor to set both the key and userIp parameters:
 * </p>
 *
 * <pre>
     public static final GoogleClientRequestInitializer INITIALIZER =
         new MobilebackendRequestInitializer(KEY, USER_IP);
 * </pre>
 *
 * <p>
 * If you want to implement custom logic, extend it like this:
 * </p>
 *
 * <pre>
     public static final GoogleClientRequestInitializer INITIALIZER =
         new MobilebackendRequestInitializer() {
           {@literal @}Override
           public void initializeMobilebackendRequest(MobilebackendRequest<?> request) {
             // custom logic
           }
         };
 * </pre>
 *
 * <p>
 * Finally, to set the key and userIp parameters and insert custom logic, extend it like this:
 * </p>
 *
 * <pre>
     public static final GoogleClientRequestInitializer INITIALIZER =
         new MobilebackendRequestInitializer(KEY, USER_IP) {
           {@literal @}Override
           public void initializeMobilebackendRequest(MobilebackendRequest<?> request) {
             // custom logic
           }
         };
 * </pre>
 */
public class MobilebackendRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

  /**
   * With no key or userIp, only an overriding initializeMobilebackendRequest changes requests.
   */
  public MobilebackendRequestInitializer() {
  }

  public MobilebackendRequestInitializer(String key) {
    super(key);
  }

  public MobilebackendRequestInitializer(String key, String userIp) {
    super(key, userIp);
  }

  /**
   * This method is final so subclasses cannot skip the common step. The superclass applies key and
   * userIp first, then the subclass hook runs. The cast assumes the initializer is attached only
   * to a Mobilebackend client; any other request type throws ClassCastException.
   */
  @Override
  public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request) throws java.io.IOException {
    super.initializeJsonRequest(request);
    initializeMobilebackendRequest((MobilebackendRequest<?>) request);
  }

  /**
   * Initializes Mobilebackend request.
   *
   * <p>
   * Default implementation does nothing. Called from
   * {@link #initializeJsonRequest(com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest)}.
   * </p>
   */
  protected void initializeMobilebackendRequest(MobilebackendRequest<?> request) {
  }

}
