/*
 * Response envelope carrying a result code, flags and a Bundle payload after the base-class data.
 * Write and read mirror each other: an empty binder slot, a leading int, the code, the flags, the
 * payload, then a null parcelable, with the reader consuming and dropping the unused slots.
 */
package app.healthdata.read;

import android.os.Bundle;
import android.os.Parcel;

/** A simple result envelope carrying an integer result code and a bundle payload. */
public final class ResponseParcel extends ParcelBase {
    public final int resultCode;
    public final int flags;
    public final Bundle payload;

    public ResponseParcel( Parcel in) {
        super(in);
        in.readStrongBinder();
        in.readInt();
        this.resultCode = in.readInt();
        this.flags = in.readInt();
        this.payload = in.readBundle(ParcelBase.classLoaderFor(this.flags));
        in.readParcelable(ResponseParcel.class.getClassLoader());
    }

    @Override
    public void writeToParcel( Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStrongBinder(null);
        dest.writeInt(1);
        dest.writeInt(this.resultCode);
        dest.writeInt(this.flags);
        dest.writeBundle(this.payload);
        dest.writeParcelable(null, 0);
    }
}
