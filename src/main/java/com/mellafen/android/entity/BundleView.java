/*
 * Parcelable wrapper around an Android View so it can be passed where a Parcelable is expected.
 * The Parcel constructor reads nothing, so an instance rebuilt through CREATOR has a null view;
 * the view is present only on the original instance.
 */
package com.mellafen.android.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class BundleView implements Parcelable {
    public BundleView(View view) {
        this.view = view;
    }

    public BundleView() {
    }

    View view;

    public View getView() {
        return view;
    }

    public void setView(View line) {
        this.view = line;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    // The view is not written to the parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Leaves view null, matching the empty writeToParcel.
     */
    protected BundleView(Parcel in) {
    }

    /**
     * Static field that Android's Parcelable machinery uses to rebuild single instances and arrays
     * of this type.
     */
    public static final Creator<BundleView> CREATOR = new Creator<BundleView>() {
        @Override
        public BundleView createFromParcel(Parcel in) {
            return new BundleView(in);
        }

        @Override
        public BundleView[] newArray(int size) {
            return new BundleView[size];
        }
    };
}
