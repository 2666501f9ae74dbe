// Stand-in for the Firebase Realtime Database (not served): names a generic target type for getValue,
// e.g. new GenericTypeIndicator<Map<String, Long>>() {}.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
