/*
 * Describes the Google Fit partner to the sync layer: its display name, icon resource, supported
 * transaction types 10 and 11, and the unique id "glf". It always reports itself as supported.
 */
package app.googlefit;

import com.zalrano.hydrocoach.R;

import app.bratevel.BrateVelProvider;

public final class GoogleFitProviderInfo extends BrateVelProvider {
    @Override
    public final String getDisplayName() {
        return "Google Fit";
    }

    @Override
    public final int getIcon24dp() {
        return R.drawable.ic_google_fit_vector;
    }

    @Override
    public final int[] getSupportedTransactionTypes() {
        return new int[]{10, 11};
    }

    @Override
    public final String getUniqueId() {
        return "glf";
    }

    @Override
    public final boolean isSupported() {
        return true;
    }
}
