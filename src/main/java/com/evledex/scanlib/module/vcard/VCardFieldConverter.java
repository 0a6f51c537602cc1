/*
 * Converts between a ContactInfo and the flat list of VCardField rows the editor shows, and works
 * out which fields can still be added. In toContactInfo, phone and email rows are recognised by
 * their display name, because their type holds a label. Org, title and address rows are recognised
 * by the type strings "org", "title" and "address". Sort keys 1 to 5 give the group order phone,
 * email, org, title, address, which populateFields follows and sortFields restores.
 */
package com.evledex.scanlib.module.vcard;

import android.text.TextUtils;

import com.evledex.scanlib.R;
import com.evledex.scanlib.data.bean.ContactInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class VCardFieldConverter {

    /**
     * Used only to read the display-name strings.
     */
    private ShowAndEditVCardActivity activity;

    VCardFieldConverter(ShowAndEditVCardActivity activity) {
        this.activity = activity;
    }

    /**
     * Null entries are skipped, and a row that matches no group is dropped. Phone and email rows
     * are kept even when their value is blank.
     */
    ContactInfo toContactInfo(List<VCardField> fields) {
        ContactInfo contactInfo = new ContactInfo();
        List<ContactInfo.ItemModel> phones = new ArrayList<>();
        List<ContactInfo.ItemModel> emails = new ArrayList<>();

        for (VCardField item : fields) {
            if (null != item) {
                String fieldDisplayType = item.getDisplayName();
                String fieldType = item.getType();
                String fieldValue = item.getValue();
                if (activity.getString(R.string.sc_vcard_field_display_tel).equals(fieldDisplayType)) {
                    // 电话
                    phones.add(new ContactInfo.ItemModel(fieldType, fieldValue));
                } else if (activity.getString(R.string.sc_vcard_field_display_email).equals(fieldDisplayType)) {
                    // 邮件
                    emails.add(new ContactInfo.ItemModel(fieldType, fieldValue));
                } else if ("org".equals(fieldType)) {
                    // 机构
                    contactInfo.setOrg(fieldValue);
                } else if ("title".equals(fieldType)) {
                    // 头衔
                    contactInfo.setTitle(fieldValue);
                } else if ("address".equals(fieldType)) {
                    // 地址
                    contactInfo.setAddress(fieldValue);
                }
            }
        }

        // Both lists are always set, and each is empty when no row matched.
        contactInfo.setPhones(phones);
        contactInfo.setEmails(emails);

        return contactInfo;
    }

    /**
     * Appends to fields without clearing it and skips each entry with an empty value. Adding the
     * groups in sort-key order leaves the list already sorted.
     */
    void populateFields(ContactInfo contactInfo, List<VCardField> fields) {
        if (null != contactInfo) {
            // 处理电话
            if (null != contactInfo.getPhones() && !contactInfo.getPhones().isEmpty()) {
                for (ContactInfo.ItemModel itemModel : contactInfo.getPhones()) {
                    if (!TextUtils.isEmpty(itemModel.getValue())) {
                        // The phone's label becomes the row's type, and toContactInfo passes it
                        // back when it rebuilds the contact.
                        VCardField field = new VCardField(activity.getString(R.string.sc_vcard_field_display_tel), itemModel.getLabel(),
                                itemModel.getValue(), 1);
                        fields.add(field);
                    }
                }
            }

            // 处理邮箱
            if (null != contactInfo.getEmails() && !contactInfo.getEmails().isEmpty()) {
                for (ContactInfo.ItemModel itemModel : contactInfo.getEmails()) {
                    if (!TextUtils.isEmpty(itemModel.getValue())) {
                        VCardField field = new VCardField(activity.getString(R.string.sc_vcard_field_display_email), itemModel.getLabel(),
                                itemModel.getValue(), 2);
                        fields.add(field);
                    }
                }
            }

            // 处理机构
            if (!TextUtils.isEmpty(contactInfo.getOrg())) {
                // Org, title and address rows use their group name as the type, which is how
                // toContactInfo finds them again.
                VCardField field = new VCardField(activity.getString(R.string.sc_vcard_field_display_org), "org",
                        contactInfo.getOrg(), 3);
                fields.add(field);
            }

            // 处理标题
            if (!TextUtils.isEmpty(contactInfo.getTitle())) {
                VCardField field = new VCardField(activity.getString(R.string.sc_vcard_field_display_title), "title",
                        contactInfo.getTitle(), 4);
                fields.add(field);
            }

            // 处理地址
            if (!TextUtils.isEmpty(contactInfo.getAddress())) {
                VCardField field = new VCardField(activity.getString(R.string.sc_vcard_field_display_address), "address",
                        contactInfo.getAddress(), 5);
                fields.add(field);
            }
        }
    }

    /**
     * Offers one blank candidate for each group that still has room: up to three phones and three
     * emails, and one each of org, title and address. With two phones, three emails and an org,
     * the result is a phone, a title and an address row.
     */
    ArrayList<VCardField> getMissingFields(List<VCardField> fields) {
        ArrayList<VCardField> result = new ArrayList<>();
        // A null list yields an empty result rather than a full set of candidates.
        if (null != fields) {
            int telCount = 0;
            int emailCount = 0;
            boolean hasOrg = false;
            boolean hasTitle = false;
            boolean hasAddress = false;

            for (VCardField item : fields) {
                // Here every group is matched by display name, including org, title and address,
                // which toContactInfo matches by type instead.
                if (activity.getString(R.string.sc_vcard_field_display_tel).equals(item.getDisplayName())) {
                    // 电话数量
                    ++telCount;
                } else if (activity.getString(R.string.sc_vcard_field_display_email).equals(item.getDisplayName())) {
                    // 邮件数量
                    ++emailCount;
                } else if (activity.getString(R.string.sc_vcard_field_display_org).equals(item.getDisplayName())) {
                    hasOrg = true;
                } else if (activity.getString(R.string.sc_vcard_field_display_title).equals(item.getDisplayName())) {
                    hasTitle = true;
                } else if (activity.getString(R.string.sc_vcard_field_display_address).equals(item.getDisplayName())) {
                    hasAddress = true;
                }
            }

            if (telCount < 3) {
                // Candidates have the type "other" and a null value, and the user fills in the
                // value after the row is added.
                result.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_tel), "other", null, 1));
            }

            if (emailCount < 3) {
                result.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_email), "other", null, 2));
            }

            if (!hasOrg) {
                result.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_org), "org", null, 3));
            }

            if (!hasTitle) {
                result.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_title), "title", null, 4));
            }

            if (!hasAddress) {
                result.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_address), "address", null, 5));
            }
        }
        return result;
    }

    /**
     * Orders rows by ascending getSort(), so a newly appended field moves into its group.
     */
    void sortFields(List<VCardField> fields) {
        Collections.sort(fields, new Comparator<VCardField>() {
            @Override
            public int compare(VCardField f1, VCardField f2) {
                if (f1.getSort() >= f2.getSort()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

}
