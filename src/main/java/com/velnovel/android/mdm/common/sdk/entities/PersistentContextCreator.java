/*
 * Unparcels PersistentContext values through the PersistentContext constructor, which holds the
 * read order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a PersistentContext from what its writeToParcel wrote.
 */
public class PersistentContextCreator implements Parcelable.Creator<PersistentContext> {
    @Override
    public PersistentContext createFromParcel(Parcel in) {
        return new PersistentContext(in);
    }

    @Override
    public PersistentContext[] newArray(int size) {
        // Returns an array of nulls for the framework to fill when it reads a typed array.
        return new PersistentContext[size];
    }
}
