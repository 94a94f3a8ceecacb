// Stand-in for Rong's ParcelUtils (io.rong.common), written from the app's calls.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

/** Writes and reads message fields on a Parcel; each read must mirror the matching write. */
public class ParcelUtils {
    public static void writeToParcel(Parcel out, int value) {
        out.writeInt(value);
    }

    public static void writeToParcel(Parcel out, long value) {
        out.writeLong(value);
    }

    /** Writes the object (null allowed) with its class name, so readFromParcel can rebuild it. */
    public static void writeToParcel(Parcel out, Parcelable value) {
        out.writeParcelable(value, 0);
    }

    public static int readIntFromParcel(Parcel in) {
        return in.readInt();
    }

    public static long readLongFromParcel(Parcel in) {
        return in.readLong();
    }

    /** Reads an object written by writeToParcel(Parcel, Parcelable); null if null was written. */
    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        return cls.cast(in.readParcelable(cls.getClassLoader()));
    }
}
