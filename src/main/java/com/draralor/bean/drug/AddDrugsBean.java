/*
 * Holds a drug name and a dose as a serializable pair of strings. A bean built with the
 * no-argument constructor starts with both values empty, not null.
 */
package com.draralor.bean.drug;

import java.io.Serializable;

public class AddDrugsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String DrugName;
    private String dose;

    /**
     * Both fields start as empty strings, so the getters and toString show '' rather than null
     * until a setter or the two-argument constructor stores something else.
     */
    public AddDrugsBean() {
        DrugName="";
        dose="";
    }

    public String getDose() {
        return dose;
    }

    public String getDrugName() {
        return DrugName;
    }
    public void setDose(String dose) {
        this.dose = dose;
    }
    public void setDrugName(String drugName) {
        DrugName = drugName;
    }
    @Override
    public String toString() {
        return "AddDrugsBean{" +
                "DrugName='" + DrugName + '\'' +
                ", dose='" + dose + '\'' +
                '}';
    }
    /**
     * Stores the arguments as given, so passing null here leaves a field null, unlike the
     * no-argument constructor.
     */
    public AddDrugsBean(String drugName, String dose) {
        DrugName = drugName;
        this.dose = dose;
    }
}
