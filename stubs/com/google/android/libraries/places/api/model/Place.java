// Stand-in for the Places SDK for Android (cloud place search, not to be had here): no search screen exists; a test
// supplies the picked place with Autocomplete.resultIntentForTests.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Place: a named place with coordinates. */
public final class Place {
    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    private Place(Builder b) {
        this.id = b.id;
        this.name = b.name;
        this.address = b.address;
        this.latLng = b.latLng;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public enum Field {
        /**
         * Only four fields here, while the real Place.Field has many more, such as PHONE_NUMBER
         * and TYPES.
         */
        ID, NAME, ADDRESS, LAT_LNG
    }

    public static final class Builder {
        String id;
        String name;
        String address;
        LatLng latLng;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Place build() {
            return new Place(this);
        }
    }
}
