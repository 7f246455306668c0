/*
 * Base for list rows; each subclass sets typeItem, and getTypeItem reports it so rows of different
 * kinds can be told apart.
 */
package com.quatetia.adtd.adtlab.appCore.models.items;

import android.os.Parcelable;

public abstract class ListItem implements Parcelable {

    protected int typeItem;

    public int getTypeItem() {
        return typeItem;
    }
}
