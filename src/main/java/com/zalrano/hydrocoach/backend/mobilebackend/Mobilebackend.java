/*
 * Client of the backend's JSON API, built on the Google API client library. The Builder fixes the
 * root address and the mobilebackend/v1/ service path, and EndpointV1 creates the two request
 * types. The client initializes each request before returning it, and execute() then POSTs the
 * body and parses the reply into an EntityListDto.
 */
package com.zalrano.hydrocoach.backend.mobilebackend;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.zalrano.hydrocoach.backend.mobilebackend.model.EntityListDto;

import java.io.IOException;

/**
 * Client of the mobile backend's Cloud Endpoints API (mobilebackend v1) with the two CloudEntities calls the sync
 * makes: updateAll and list. The root address is the system property hydrocoach.backend.baseUrl.
 */
public class Mobilebackend extends AbstractGoogleJsonClient {

  /**
   * Read once when the class loads, so setting the system property later does not change the
   * address. Without the property, the built-in default is used.
   */
  public static final String DEFAULT_ROOT_URL = System.getProperty("hydrocoach.backend.baseUrl", "http://127.0.0.1:8091/_ah/api/");

  public static final String DEFAULT_SERVICE_PATH = "mobilebackend/v1/";

  /**
   * Package-private, so clients are made only through Builder.build.
   */
  Mobilebackend(Builder builder) {
    super(builder);
  }

  /**
   * Returns a new EndpointV1 on every call; it holds no state beyond its link to this client.
   */
  public EndpointV1 endpointV1() {
    return new EndpointV1();
  }

  public class EndpointV1 {

    /**
     * Inserts or updates every entity of the list; the reply holds them with the server's id and stamps.
     */
    public UpdateAll updateAll(EntityListDto content) throws IOException {
      UpdateAll result = new UpdateAll(content);
      // initialize passes the request to the client's request initializer, if one is set, before
      // the caller executes it.
      initialize(result);
      return result;
    }

    /**
     * Runs a query (kindName, filterDto, sortedPropertyName, sortAscending, scope) and replies with the entities found.
     */
    public ListEntities list(GenericJson queryDto) throws IOException {
      ListEntities result = new ListEntities(queryDto);
      initialize(result);
      return result;
    }

    public class UpdateAll extends MobilebackendRequest<EntityListDto> {
      protected UpdateAll(EntityListDto content) {
        // The path is relative to the root URL and service path; the entity list goes in the POST
        // body.
        super(Mobilebackend.this, "POST", "CloudEntities/updateAll", content, EntityListDto.class);
      }
    }

    public class ListEntities extends MobilebackendRequest<EntityListDto> {
      protected ListEntities(GenericJson queryDto) {
        // The query goes in the POST body, not in URL parameters.
        super(Mobilebackend.this, "POST", "CloudEntities/list", queryDto, EntityListDto.class);
      }
    }
  }

  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
      // The root URL and service path are fixed here, so every request URL is built from them and
      // the transport and credential come only from the caller.
      super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
    }

    @Override
    public Mobilebackend build() {
      return new Mobilebackend(this);
    }
  }
}
