// Stand-in for the Places SDK for Android (cloud place search, not to be had here): no search screen exists; a test
// supplies the picked place with Autocomplete.resultIntentForTests.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Autocomplete: builds the search intent and reads the picked place back from a result intent. */
public final class Autocomplete {
    static final String ACTION = "com.google.android.libraries.places.AUTOCOMPLETE";

    private Autocomplete() {}

    public static Place getPlaceFromIntent(Intent intent) {
        // Reads plain extras here, so only intents from resultIntentForTests yield a place, while
        // the SDK reads a Place parcel.
        if (intent == null || !intent.hasExtra("places/name")) {
            throw new IllegalArgumentException("Intent expected to contain a Place, but doesn't.");
        }
        LatLng latLng = intent.hasExtra("places/lat")
                ? new LatLng(intent.getDoubleExtra("places/lat", 0), intent.getDoubleExtra("places/lng", 0)) : null;
        return Place.builder().setId(intent.getStringExtra("places/id")).setName(intent.getStringExtra("places/name"))
                .setAddress(intent.getStringExtra("places/address")).setLatLng(latLng).build();
    }

    public static Status getStatusFromIntent(Intent intent) {
        if (intent != null && intent.hasExtra("places/status")) {
            return new Status(intent.getIntExtra("places/status", 13), intent.getStringExtra("places/status_message"));
        }
        return new Status(13, "Place search is not available in this build.");
    }

    /** TEST ONLY: the result intent of a search screen on which the user picked this place. */
    public static Intent resultIntentForTests(Place place) {
        Intent intent = new Intent()
                .putExtra("places/id", place.getId())
                .putExtra("places/name", place.getName())
                .putExtra("places/address", place.getAddress());
        if (place.getLatLng() != null) {
            intent.putExtra("places/lat", place.getLatLng().latitude).putExtra("places/lng", place.getLatLng().longitude);
        }
        return intent;
    }

    public static final class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = new ArrayList<>(fields);
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field f : fields) names.add(f.name());
            // The SDK's intent opens its own AutocompleteActivity, while this one carries only an
            // action, the app's package, and the mode and field names.
            return new Intent(ACTION).setPackage(context.getPackageName())
                    .putExtra("places/mode", mode.name()).putStringArrayListExtra("places/fields", names);
        }
    }
}
