/*
 * Carries a scanned business card's fields between screens. It is Serializable so it can travel in
 * an intent extra, which is how CardActicity receives it under "vcard". Every field is a plain
 * string that stays null until set.
 */
package cn.evledex.maillauncher.request;

import java.io.Serializable;

/**
 * A business card read from a scanned vCard.
 */
public class VCardInfo implements Serializable {
    /**
     * A fixed id lets serialized cards read back across builds, since Java serialization then
     * matches fields by name.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Any field left null or empty gets no line in CardActicity's display.
     */
    private String name;
    private String company;
    private String email;
    private String fax;
    private String mobile;
    private String workPhone;
    private String homePhone;
    /**
     * phone is kept apart from mobile, workPhone and homePhone, and CardActicity labels each one
     * separately.
     */
    private String phone;
    private String address;
    private String homepage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }
}
