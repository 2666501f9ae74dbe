// Stand-in for the legacy Places API's autocomplete screen (play-services-places; cloud place search, not to be had
// here): the search intent and its result are the newer Places stand-in's
// (com.google.android.libraries.places.widget.Autocomplete): no search screen; a test supplies the picked place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;

public final class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = 2;

    private PlaceAutocomplete() {}

    public static Place getPlace(Context context, Intent intent) {
        final com.google.android.libraries.places.api.model.Place place = Autocomplete.getPlaceFromIntent(intent);
        return new Place() {
            @Override
            public String getId() {
                return place.getId();
            }

            @Override
            public CharSequence getName() {
                return place.getName();
            }

            @Override
            public CharSequence getAddress() {
                return place.getAddress();
            }

            @Override
            public LatLng getLatLng() {
                return place.getLatLng();
            }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        return Autocomplete.getStatusFromIntent(intent);
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        /**
         * Never throws the declared exceptions; the legacy Places builder threw them when Play
         * services was missing or needed an update.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Autocomplete.IntentBuilder(mode == MODE_OVERLAY ? AutocompleteActivityMode.OVERLAY : AutocompleteActivityMode.FULLSCREEN,
                    Arrays.asList(com.google.android.libraries.places.api.model.Place.Field.ID,
                            com.google.android.libraries.places.api.model.Place.Field.NAME,
                            com.google.android.libraries.places.api.model.Place.Field.LAT_LNG)).build(activity);
        }
    }
}
