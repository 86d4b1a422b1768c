/*
 * Stand-in for the OUYA SDK's purchase receipt (tv.ouya.console.api), Parcelable so that it can
 * be kept in a saved instance state.
 */
package tv.ouya.console.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Receipt implements Parcelable {

    public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel in) {
            return new Receipt(in.readString());
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };

    private final String identifier;

    public Receipt(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(identifier);
    }
}
