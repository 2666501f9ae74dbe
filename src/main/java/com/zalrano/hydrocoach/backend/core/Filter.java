/*
 * Builds the FilterDto trees used by CloudQuery. A comparison stores its operator and a
 * two-element values list holding the property name, then the value. and() nests the children's
 * DTOs as subfilters, and each Filter owns the one DTO created with it.
 */
package com.zalrano.hydrocoach.backend.core;

import com.zalrano.hydrocoach.backend.mobilebackend.model.FilterDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A filter of a CloudQuery: a property compared with a value (EQ, GT), or filters joined with AND.
 */
public class Filter {

    private final FilterDto filterDto = new FilterDto();

    private Filter(String operator) {
        filterDto.setOperator(operator);
    }

    public static Filter eq(String propertyName, Object value) {
        return compare("EQ", propertyName, value);
    }

    public static Filter gt(String propertyName, Object value) {
        return compare("GT", propertyName, value);
    }

    /**
     * Takes the children's DTOs themselves, not copies, so a filter used in two and() calls
     * appears in both trees. Called with no arguments, it gives an AND node with an empty
     * subfilter list.
     */
    public static Filter and(Filter... filters) {
        Filter filter = new Filter("AND");
        List<FilterDto> subfilters = new ArrayList<FilterDto>();
        for (Filter f : filters) {
            subfilters.add(f.getFilterDto());
        }
        filter.filterDto.setSubfilters(subfilters);
        return filter;
    }

    private static Filter compare(String operator, String propertyName, Object value) {
        Filter filter = new Filter(operator);
        // For example, eq("topicId", "news") gives operator EQ and values [topicId, news].
        // Wrapping the list in a new ArrayList makes it resizable, which the list from
        // Arrays.asList is not.
        filter.filterDto.setValues(new ArrayList<Object>(Arrays.asList(propertyName, value)));
        return filter;
    }

    FilterDto getFilterDto() {
        return filterDto;
    }
}
