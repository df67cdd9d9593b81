/*
 * Represents a country or region with its phone area code, and supplies the default area when
 * nothing else is known.
 */
package com.draralor.bean.user;

import java.io.Serializable;

/**
 * 国家/地区及手机区号. The list comes from the string-array select_country_area_activity_array,
 * whose entries read "phoneCode,name,indexLetter". Passed between screens as the "BEAN" extra and
 * stored as JSON by PreferenceStore.setCountryArea.
 */
public class CountryAreaBean implements Serializable, Cloneable {
    /**
     * Fixed so that a serialized copy can still be read after the class changes.
     */
    private static final long serialVersionUID = 1L;

    /** 默认区号: 中国大陆 */
    private static final int    DEFAULT_PHONE_CODE = 86;
    private static final String DEFAULT_NAME       = "中国大陆";
    private static final String DEFAULT_INDEX      = "Z";

    private String indexLetter;// 索引字母
    private String name;// 名称
    private int    phoneCode;// 区号

    /**
     * For fastjson, which PreferenceStore.getCountryArea uses to read the stored JSON back.
     */
    public CountryAreaBean() {
    }

    /**
     * The index letter and name go together with the code; a list built from one
     * "phoneCode,name,indexLetter" entry maps to these three arguments.
     */
    public CountryAreaBean(String indexLetter, String name, int phoneCode) {
        this.indexLetter = indexLetter;
        this.name = name;
        this.phoneCode = phoneCode;
    }

    /**
     * Only the area code is known, e.g. split off a stored "86-phone" login name. The name is
     * filled in for the default area only.
     */
    public CountryAreaBean(int phoneCode) {
        // For any code other than 86, the index letter and name stay null; new
        // CountryAreaBean(852) has a null name, so display code must handle that.
        this.phoneCode = phoneCode;
        if (phoneCode == DEFAULT_PHONE_CODE) {
            this.indexLetter = DEFAULT_INDEX;
            this.name = DEFAULT_NAME;
        }
    }

    /**
     * Returns a new object on each call, so a caller can change it without affecting other users
     * of the default.
     */
    public static CountryAreaBean getDefault() {
        return new CountryAreaBean(DEFAULT_INDEX, DEFAULT_NAME, DEFAULT_PHONE_CODE);
    }

    public String getIndexLetter() {
        return indexLetter;
    }

    public void setIndexLetter(String indexLetter) {
        this.indexLetter = indexLetter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(int phoneCode) {
        this.phoneCode = phoneCode;
    }

    @Override
    public CountryAreaBean clone() {
        try {
            // A shallow copy is enough because the fields are Strings and an int, which cannot be
            // changed in place.
            return (CountryAreaBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cloneable is implemented, so this cannot happen.
            return new CountryAreaBean(indexLetter, name, phoneCode);
        }
    }
}
