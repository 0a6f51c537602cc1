/*
 * Parcelable holder for one contact: string fields for name, title, phone, note, organisation and
 * address, plus two lists of label and value pairs for phone numbers and emails. The nested
 * ItemModel is itself Parcelable, so both lists are written with writeTypedList and rebuilt
 * through its CREATOR. Every field may be null, and nothing is checked or trimmed on set.
 */
package com.evledex.scanlib.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ContactInfo implements Parcelable {

    private String name;
    private String title;
    /**
     * A single phone string held apart from the phones list; the two are set and read
     * independently and are not kept in sync.
     */
    private String phone;
    /**
     * Each entry pairs a label with a value; the list may be null or empty.
     */
    private List<ItemModel> phones;
    private List<ItemModel> emails;
    private String note;
    private String org;
    private String address;

    public ContactInfo(){

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmails(List<ItemModel> emails) {
        this.emails = emails;
    }

    public void setPhones(List<ItemModel> phones) {
        this.phones = phones;
    }

    public String getTitle() {
        return title;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public List<ItemModel> getPhones() {
        return phones;
    }

    public List<ItemModel> getEmails() {
        return emails;
    }

    public String getNote() {
        return note;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    /**
     * One labelled entry such as a label "work" with a value holding the number or address; both
     * strings may be null.
     */
    public static class ItemModel implements Parcelable {
        /**
         * Package-private fields, so classes in this package can read them without the getters.
         */
        String label;
        String value;

        public ItemModel(){

        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public ItemModel(String label, String value){
            this.label = label;
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Label is written before value, matching the read order in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.label);
            dest.writeString(this.value);
        }

        protected ItemModel(Parcel in) {
            this.label = in.readString();
            this.value = in.readString();
        }

        /**
         * Used by the outer class's createTypedArrayList to rebuild each entry of the phones and
         * emails lists.
         */
        public static final Creator<ItemModel> CREATOR = new Creator<ItemModel>() {
            @Override
            public ItemModel createFromParcel(Parcel source) {
                return new ItemModel(source);
            }

            @Override
            public ItemModel[] newArray(int size) {
                return new ItemModel[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: name, title, phone, phones, emails,
        // note, org, address.
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.phone);
        // writeTypedList accepts a null list, and createTypedArrayList then returns null, so a
        // null list stays null; an empty list comes back as an empty list.
        dest.writeTypedList(this.phones);
        dest.writeTypedList(this.emails);
        dest.writeString(this.note);
        dest.writeString(this.org);
        dest.writeString(this.address);
    }

    protected ContactInfo(Parcel in) {
        this.name = in.readString();
        this.title = in.readString();
        this.phone = in.readString();
        // Each entry is rebuilt through ItemModel.CREATOR; the result is a new ArrayList, not the
        // list instance that was written.
        this.phones = in.createTypedArrayList(ItemModel.CREATOR);
        this.emails = in.createTypedArrayList(ItemModel.CREATOR);
        this.note = in.readString();
        this.org = in.readString();
        this.address = in.readString();
    }

    /**
     * Required by the Parcelable contract so a ContactInfo can be read back from a Parcel or an
     * Intent extra.
     */
    public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
