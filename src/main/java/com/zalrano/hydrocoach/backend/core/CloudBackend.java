/*
 * Makes blocking calls to the mobile backend. Entities are turned into DTOs, the request runs on
 * the calling thread, and the reply is turned back into CloudEntity objects. The endpoint client
 * is built lazily from the credential and dropped on every setCredential, so calls after a change
 * carry the new credential.
 */
package com.zalrano.hydrocoach.backend.core;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.zalrano.hydrocoach.backend.mobilebackend.Mobilebackend;
import com.zalrano.hydrocoach.backend.mobilebackend.model.EntityDto;
import com.zalrano.hydrocoach.backend.mobilebackend.model.EntityListDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking calls of the cloud backend, authorised by the account credential.
 */
public class CloudBackend {

    private GoogleAccountCredential credential;
    private Mobilebackend endpoint;

    public void setCredential(GoogleAccountCredential credential) {
        this.credential = credential;
        // Clearing the client makes the next call build a new one with this credential instead of
        // reusing the old one.
        this.endpoint = null;
    }

    private Mobilebackend getEndpoint() {
        if (endpoint == null) {
            endpoint = new Mobilebackend.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential).build();
        }
        return endpoint;
    }

    /**
     * Runs the request on the caller's thread, which is why CloudBackendMessaging wraps it in a
     * worker thread. Failures surface as IOException from execute.
     */
    public List<CloudEntity> updateAll(List<CloudEntity> entities) throws IOException {
        List<EntityDto> dtos = new ArrayList<EntityDto>();
        for (CloudEntity entity : entities) {
            dtos.add(entity.toEntityDto());
        }
        return toEntities(getEndpoint().endpointV1().updateAll(new EntityListDto().setEntries(dtos)).execute());
    }

    public List<CloudEntity> list(CloudQuery query) throws IOException {
        return toEntities(getEndpoint().endpointV1().list(query.toQueryDto()).execute());
    }

    /**
     * A null reply, or a reply without entries, gives an empty list and never null, so callers can
     * iterate without checking.
     */
    private static List<CloudEntity> toEntities(EntityListDto list) {
        List<CloudEntity> entities = new ArrayList<CloudEntity>();
        if (list != null && list.getEntries() != null) {
            for (EntityDto dto : list.getEntries()) {
                entities.add(CloudEntity.fromEntityDto(dto));
            }
        }
        return entities;
    }
}
