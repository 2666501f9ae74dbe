/*
 * Represents one aggregate function applied to a column under an alias, storing the function as
 * its int value so it can be parcelled as plain fields. The validating constructor rejects missing
 * parts, while the Parcel constructor and writeToParcel move the three fields in matching order.
 */
package app.healthdata.read;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.healthdata.HealthDataResolver;

/** One aggregate function application, e.g. {@code SUM(count)} as an alias. */
public final class AggregateTerm implements Parcelable {

    public final int function;
    public final String column;
    public final String alias;

    public AggregateTerm(  HealthDataResolver.AggregateRequest.AggregateFunction function,  String column,  String alias) {
        // Every part is required: a null function, or a null or empty column or alias, throws
        // IllegalArgumentException before any field is set.
        if (function == null || column == null || column.isEmpty() || alias == null || alias.isEmpty()) {
            throw new IllegalArgumentException("Insufficient arguments for aggregate function");
        }
        this.function = function.getValue();
        this.column = column;
        this.alias = alias;
    }

    public AggregateTerm(Parcel in) {
        function = in.readInt();
        column = in.readString();
        alias = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags) {
        dest.writeInt(function);
        dest.writeString(column);
        dest.writeString(alias);
    }

    @Override
    public String toString() {
        // Maps the stored int back through AggregateFunction.from, so for column "count" the
        // result is that function's SQL literal followed by "(count)"; the alias is not included.
        return HealthDataResolver.AggregateRequest.AggregateFunction.from(function).toSqlLiteral() + '(' + column + ')';
    }

    public static final Parcelable.Creator<AggregateTerm> CREATOR = new Parcelable.Creator<AggregateTerm>() {
        @Override
        public AggregateTerm createFromParcel(Parcel source) {
            return new AggregateTerm(source);
        }

        @Override
        public AggregateTerm[] newArray(int size) {
            return new AggregateTerm[size];
        }
    };
}
