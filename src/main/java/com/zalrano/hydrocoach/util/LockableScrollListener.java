package com.zalrano.hydrocoach.util;

/**
 * The listener a LockableScrollView holds for its scroll changes.
 */
public interface LockableScrollListener {
}
