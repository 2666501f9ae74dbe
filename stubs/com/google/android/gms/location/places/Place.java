// Stand-in for the legacy Places API's Place (play-services-places; cloud place search, not to be had here): the
// place picked on the search screen (see ui.PlaceAutocomplete).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    String getId();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
