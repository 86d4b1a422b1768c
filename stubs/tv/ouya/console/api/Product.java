/*
 * Stand-in for the OUYA SDK's catalogue product (tv.ouya.console.api), Parcelable so that it can
 * be kept in a saved instance state.
 */
package tv.ouya.console.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in.readString());
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    private final String identifier;

    public Product(String identifier) {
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
