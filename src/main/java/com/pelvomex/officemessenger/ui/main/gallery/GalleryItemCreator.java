/*
 * A Parcelable creator that rebuilds a GalleryItem from a Parcel through its Parcel constructor
 * and allocates typed GalleryItem arrays.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.os.Parcel;
import android.os.Parcelable;

final class GalleryItemCreator implements Parcelable.Creator<GalleryItem> {

  @Override
  public GalleryItem createFromParcel(final Parcel parcel) {
    return new GalleryItem(parcel);
  }

  @Override
  public GalleryItem[] newArray(final int size) {
    return new GalleryItem[size];
  }

}
