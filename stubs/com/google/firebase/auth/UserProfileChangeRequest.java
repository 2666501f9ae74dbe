// Stand-in for Firebase Authentication (not served): a change of a user's display name and photo.
package com.google.firebase.auth;

import android.net.Uri;

public class UserProfileChangeRequest {
    private final String displayName;
    private final Uri photoUri;
    final boolean displayNameSet;
    final boolean photoUriSet;

    private UserProfileChangeRequest(String displayName, boolean displayNameSet, Uri photoUri, boolean photoUriSet) {
        this.displayName = displayName;
        this.displayNameSet = displayNameSet;
        this.photoUri = photoUri;
        this.photoUriSet = photoUriSet;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    /** Only the values set here change; setting null clears the value. */
    public static class Builder {
        private String displayName;
        private Uri photoUri;
        private boolean displayNameSet;
        private boolean photoUriSet;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            this.displayNameSet = true;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            this.photoUriSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName, displayNameSet, photoUri, photoUriSet);
        }
    }
}
