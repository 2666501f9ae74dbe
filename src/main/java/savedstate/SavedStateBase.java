/*
 * Parcelable base for saved state that carries an optional parent state. EMPTY_STATE is the marker
 * for "no parent": the parent-taking constructor turns it into null, and unparcelling turns a null
 * parent back into EMPTY_STATE.
 */
package savedstate;

import app.ui.dropdown.DropdownStateCreator;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class SavedStateBase implements Parcelable {

    /**
     * Shared marker instance compared by identity, not equals.
     */
    public static final EmptyState EMPTY_STATE = new EmptyState();
    public static final Parcelable.Creator<SavedStateBase> CREATOR = new DropdownStateCreator(6);
    public final Parcelable superState;

    public SavedStateBase() {
        this.superState = null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.superState, flags);
    }

    /**
     * Null is rejected outright. Callers with no parent pass EMPTY_STATE, which is stored as null
     * and written as a null parcelable.
     */
    public SavedStateBase(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        if (superState == EMPTY_STATE) {
            superState = null;
        }
        this.superState = superState;
    }

    public SavedStateBase(Parcel source, ClassLoader loader) {
        Parcelable superState = source.readParcelable(loader);
        // A null read from the parcel becomes EMPTY_STATE, so the field is never null after
        // restore.
        this.superState = superState != null ? superState : EMPTY_STATE;
    }
}
