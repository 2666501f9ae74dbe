/*
 * Holds one cloud backend entity: its kind, id, owner, creator, updater and timestamps, plus a
 * free map of properties. toEntityDto and fromEntityDto convert it to and from the DTO that
 * CloudBackend sends and receives. Dates are mapped between Date and the client library's DateTime
 * by their millisecond value.
 */
package com.zalrano.hydrocoach.backend.core;

import com.google.api.client.util.DateTime;
import com.zalrano.hydrocoach.backend.mobilebackend.model.EntityDto;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One entity of the cloud backend: its kind, the server's id, owner and stamps, and its properties.
 */
public class CloudEntity {

    /**
     * Null for an entity built locally; fromEntityDto fills it from the server's reply.
     */
    private String id;
    private final String kindName;
    private Date createdAt;
    private Date updatedAt;
    private String createdBy;
    private String updatedBy;
    private String owner;
    /**
     * Created once and never replaced. getProperties returns this live map, so changes made
     * through it change the entity.
     */
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public CloudEntity(String kindName) {
        this.kindName = kindName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKindName() {
        return kindName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Follows HashMap rules: a second put on the same key replaces its value, and null keys and
     * values are accepted.
     */
    public void put(String key, Object value) {
        properties.put(key, value);
    }

    public Object get(String key) {
        return properties.get(key);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Package-private, so only the backend classes convert. A null date stays null instead of
     * becoming a DateTime.
     */
    EntityDto toEntityDto() {
        EntityDto dto = new EntityDto();
        dto.setId(id);
        dto.setKindName(kindName);
        dto.setOwner(owner);
        dto.setCreatedBy(createdBy);
        dto.setUpdatedBy(updatedBy);
        dto.setCreatedAt(createdAt == null ? null : new DateTime(createdAt));
        dto.setUpdatedAt(updatedAt == null ? null : new DateTime(updatedAt));
        // The properties map is handed to the DTO by reference and is not copied here.
        dto.setProperties(properties);
        return dto;
    }

    @SuppressWarnings("unchecked")
    static CloudEntity fromEntityDto(EntityDto dto) {
        CloudEntity entity = new CloudEntity(dto.getKindName());
        entity.id = dto.getId();
        entity.owner = dto.getOwner();
        entity.createdBy = dto.getCreatedBy();
        entity.updatedBy = dto.getUpdatedBy();
        entity.createdAt = dto.getCreatedAt() == null ? null : new Date(dto.getCreatedAt().getValue());
        entity.updatedAt = dto.getUpdatedAt() == null ? null : new Date(dto.getUpdatedAt().getValue());
        // Properties are copied only when the DTO holds a Map, so any other value, or null, leaves
        // the entity without properties. The cast is unchecked, so the keys are assumed to be
        // strings.
        if (dto.getProperties() instanceof Map) {
            entity.properties.putAll((Map<String, Object>) dto.getProperties());
        }
        return entity;
    }

    @Override
    public String toString() {
        return "CloudEntity(" + kindName + "/" + id + "): " + properties;
    }
}
