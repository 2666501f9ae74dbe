/*
 * Describes a query of one entity kind and turns it into the JSON body of the backend's list call.
 * Filter, sort and limit are sent only when they have been set. The scope is always sent and is
 * PAST unless changed.
 */
package com.zalrano.hydrocoach.backend.core;

import com.google.api.client.json.GenericJson;

/**
 * A query of one kind of CloudEntity: filter, sort and scope (past entities, future pushes or both).
 */
public class CloudQuery {

    public enum Order {
        ASC, DESC
    }

    public enum Scope {
        PAST, FUTURE, FUTURE_AND_PAST
    }

    private final String kindName;
    private Filter filter;
    private String sortedPropertyName;
    private Order order;
    private Scope scope = Scope.PAST;
    private Integer limit;

    public CloudQuery(String kindName) {
        this.kindName = kindName;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Property and order are set together. toQueryDto sends sortAscending true only for ASC, so a
     * null order sorts descending.
     */
    public void setSort(String propertyName, Order order) {
        this.sortedPropertyName = propertyName;
        this.order = order;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    /**
     * Stored boxed so that null means no limit, while setLimit(0) still sends a limit of 0.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    GenericJson toQueryDto() {
        GenericJson dto = new GenericJson();
        dto.set("kindName", kindName);
        dto.set("scope", scope.name());
        if (filter != null) {
            dto.set("filterDto", filter.getFilterDto());
        }
        if (sortedPropertyName != null) {
            dto.set("sortedPropertyName", sortedPropertyName);
            // For example, setSort("_createdAt", DESC) sends sortedPropertyName _createdAt with
            // sortAscending false.
            dto.set("sortAscending", order == Order.ASC);
        }
        if (limit != null) {
            dto.set("limit", limit);
        }
        return dto;
    }
}
