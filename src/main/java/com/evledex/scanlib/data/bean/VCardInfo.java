/*
 * Plain business card data held in eleven nullable string fields, passed around as a Parcelable.
 * Each field is set and read on its own; nothing here checks or formats the values.
 */
package com.evledex.scanlib.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：名片信息，最多三个电话、三个邮箱。生成名片二维码时使用
 */
public class VCardInfo implements Parcelable {
    private String name;
    /**
     * Phone numbers have only these three numbered slots, so there is no place for a fourth.
     */
    private String telFirst;
    private String telSecond;
    private String telThird;
    /**
     * Email addresses use the same three fixed slots.
     */
    private String emailFirst;
    private String emailSecond;
    private String emailThird;
    private String company;
    private String department;
    private String title;
    private String address;

    /**
     * Leaves every field null until the setters fill them.
     */
    public VCardInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelFirst() {
        return telFirst;
    }

    public void setTelFirst(String telFirst) {
        this.telFirst = telFirst;
    }

    public String getTelSecond() {
        return telSecond;
    }

    public void setTelSecond(String telSecond) {
        this.telSecond = telSecond;
    }

    public String getTelThird() {
        return telThird;
    }

    public void setTelThird(String telThird) {
        this.telThird = telThird;
    }

    public String getEmailFirst() {
        return emailFirst;
    }

    public void setEmailFirst(String emailFirst) {
        this.emailFirst = emailFirst;
    }

    public String getEmailSecond() {
        return emailSecond;
    }

    public void setEmailSecond(String emailSecond) {
        this.emailSecond = emailSecond;
    }

    public String getEmailThird() {
        return emailThird;
    }

    public void setEmailThird(String emailThird) {
        this.emailThird = emailThird;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in the same
        // order; adding, removing or reordering a field means changing both, or values land in the
        // wrong fields.
        dest.writeString(this.name);
        dest.writeString(this.telFirst);
        dest.writeString(this.telSecond);
        dest.writeString(this.telThird);
        dest.writeString(this.emailFirst);
        dest.writeString(this.emailSecond);
        dest.writeString(this.emailThird);
        dest.writeString(this.company);
        dest.writeString(this.department);
        dest.writeString(this.title);
        dest.writeString(this.address);
    }

    /**
     * Used by CREATOR; readString gives back null for a field written as null, so unset fields
     * stay null after the round trip.
     */
    protected VCardInfo(Parcel in) {
        this.name = in.readString();
        this.telFirst = in.readString();
        this.telSecond = in.readString();
        this.telThird = in.readString();
        this.emailFirst = in.readString();
        this.emailSecond = in.readString();
        this.emailThird = in.readString();
        this.company = in.readString();
        this.department = in.readString();
        this.title = in.readString();
        this.address = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Creator<VCardInfo> CREATOR = new Creator<VCardInfo>() {
        @Override
        public VCardInfo createFromParcel(Parcel source) {
            return new VCardInfo(source);
        }

        @Override
        public VCardInfo[] newArray(int size) {
            // Returns an array of nulls, sized for the framework to fill.
            return new VCardInfo[size];
        }
    };
}
