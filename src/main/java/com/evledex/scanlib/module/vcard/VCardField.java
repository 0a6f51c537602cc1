/*
 * One business card field as a Parcelable: a display name, a type, a value and an int sort key.
 * Only the value can change after construction.
 */
package com.evledex.scanlib.module.vcard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 名片的一个字段：显示名、类型（电话、邮箱的标签，或 org、title、address）、值，以及排序键 1..5
 */
public class VCardField implements Parcelable {

    private String displayName;
    private String type;
    private String value;
    private int sort;

    public VCardField(String displayName, String type, String value, int sort) {
        this.displayName = displayName;
        this.type = type;
        this.value = value;
        // The sort key is stored as given; nothing here keeps it within 1..5.
        this.sort = sort;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getSort() {
        return sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is displayName, type, value, sort, and the Parcel constructor reads in
        // exactly that order, so both must change together.
        dest.writeString(this.displayName);
        dest.writeString(this.type);
        dest.writeString(this.value);
        dest.writeInt(this.sort);
    }

    protected VCardField(Parcel in) {
        this.displayName = in.readString();
        this.type = in.readString();
        this.value = in.readString();
        this.sort = in.readInt();
    }

    /**
     * The Parcelable machinery looks up this public static field by name to rebuild fields from a
     * Parcel.
     */
    public static final Creator<VCardField> CREATOR = new Creator<VCardField>() {
        @Override
        public VCardField createFromParcel(Parcel source) {
            return new VCardField(source);
        }

        @Override
        public VCardField[] newArray(int size) {
            return new VCardField[size];
        }
    };
}
