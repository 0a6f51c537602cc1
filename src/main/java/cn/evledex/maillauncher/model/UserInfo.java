/*
 * Holds the user's name, phone number and avatar URL as plain fields. Each field is null until its
 * setter runs, and the edit fragments change them in place.
 */
package cn.evledex.maillauncher.model;

/**
 * The logged-in user's profile: name, mobile number and avatar URL.
 */
public class UserInfo {
    private String name;
    private String phoneNumber;
    private String iconUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
