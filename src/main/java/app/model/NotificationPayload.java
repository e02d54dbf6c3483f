/*
 * Copies the label, result key, choices, free-form flag and extras of a RemoteInput into plain
 * fields so they can travel in a Parcel. One constructor reads a RemoteInput. The other rebuilds
 * the object from a Parcel written by writeToParcel, which requires both to handle the fields in
 * the same order: title, text, items, a free-form byte, then extras.
 */
package app.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.RemoteInput;

/**
 * A Parcelable snapshot of fields copied from a RemoteInput instance.
 */
public class NotificationPayload  implements Parcelable {
    /**
     * Starts as an empty array, so items is not null when the RemoteInput has no choices.
     */
    public String[] items = new String[0];
    public String title;
    public String text;
    public Bundle extras;
    public boolean allowFreeFormInput;

    public NotificationPayload(RemoteInput input) {
        // This throws if getLabel() returns null.
        title = input.getLabel().toString();
        // Holds the RemoteInput result key, not text typed by a user.
        text = input.getResultKey();
        setItems(input.getChoices());
        allowFreeFormInput = input.getAllowFreeFormInput();
        extras = input.getExtras();
    }

    /**
     * A null argument leaves the current array as it is. Otherwise each choice is converted with
     * toString into a new array of the same length, so three choices give a three-element String
     * array.
     */
    public void setItems(CharSequence[] items) {
        if (items != null) {
            int size = items.length;
            this.items = new String[items.length];

            for (int i=0;i<size;i++) {
                this.items[i] = items[i].toString();
            }
        }
    }

    /**
     * Returns the internal String array typed as CharSequence[]. Changes made through it are seen
     * by this object, and storing a non-String element throws ArrayStoreException.
     */
    public CharSequence[] getItems() {
        return items;
    }

    public Bundle getExtras() {
            return extras;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public boolean getAllowFreeFormInput() {
        return allowFreeFormInput;
    }


    /**
     * The platform uses this to rebuild instances from a Parcel through the Parcel constructor,
     * and to size arrays of them.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public NotificationPayload createFromParcel(Parcel in) {
            return new NotificationPayload(in);
        }

        public NotificationPayload[] newArray(int size) {
            return new NotificationPayload[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(text);
        out.writeStringArray(items);
        // The flag travels as one byte, 1 for true, and is read back as true for any non-zero
        // byte.
        out.writeByte((byte) (allowFreeFormInput ? 1 : 0));
        // writeParcelable records the class so readParcelable can rebuild the Bundle with the
        // Bundle class loader; a null extras is written and read back as null.
        out.writeParcelable(extras, flags);
    }

    public NotificationPayload(Parcel in) {
        title = in.readString();
        text = in.readString();
        items = in.createStringArray();
        allowFreeFormInput = in.readByte() != 0;
        extras = in.readParcelable(Bundle.class.getClassLoader());
    }
}
