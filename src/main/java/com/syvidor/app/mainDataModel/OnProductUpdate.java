package com.syvidor.app.mainDataModel;

import android.os.Parcelable;

/**
 * The product-update listener a caller may hand to the product page as the Parcelable extra
 * "productupdatelistener".
 */
public interface OnProductUpdate extends Parcelable {
}
