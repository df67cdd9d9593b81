/*
 * Carries one illness entry: ids, a time value, an other-text, a code and an illness text, plus a
 * selection flag that fastjson skips. Equality comes in two strengths. equals and hashCode look
 * only at illness, so hash-based collections and contains treat two entries with the same illness
 * text as one. equalsAllValue compares every stored field except the selection flag. The illness
 * and other setters each write both fields, so after either call the two hold the same text, while
 * the constructors set them independently.
 */
package com.draralor.bean.drug;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class DiseaseHistoryBean implements Serializable {
    private long id;
    private long pid;
    private long mhid;
    private int illnesstime;// 病情时间
    private int isother;
    private String other;
    private String code;
    private String illness;
    private int cnid;
    /**
     * serialize = false leaves this flag out of fastjson output. It is not transient, so Java
     * serialization still carries it.
     */
    @JSONField(serialize = false)
    boolean isSelect;


    public DiseaseHistoryBean(long id, long pid, long mhid, int illnesstime, int isother, String other, String code, String illness, int cnid) {
        this.id = id;
        this.pid = pid;
        this.mhid = mhid;
        this.illnesstime = illnesstime;
        this.isother = isother;
        this.other = other;
        this.code = code;
        this.illness = illness;
        this.cnid = cnid;
    }

    /**
     * Same as the nine-argument constructor but also sets the selection flag. illness and other
     * are stored separately here, so they may differ, which they cannot after setIllness or
     * setOther.
     */
    public DiseaseHistoryBean(long id, long pid, long mhid, int illnesstime, int isother, String other, String code, String illness, int cnid, boolean isSelect) {
        this.id = id;
        this.pid = pid;
        this.mhid = mhid;
        this.illnesstime = illnesstime;
        this.isother = isother;
        this.other = other;
        this.code = code;
        this.illness = illness;
        this.cnid = cnid;
        this.isSelect = isSelect;
    }

    public DiseaseHistoryBean() {
    }

    /**
     * Only illness decides the result. Two beans with different ids but the same illness text are
     * equal, and two null illnesses are also equal. hashCode uses the same single field, so the
     * two stay consistent.
     */
    @Override
    public boolean  equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DiseaseHistoryBean that = (DiseaseHistoryBean) o;

        return illness != null ? illness.equals(that.getIllness()) : that.getIllness() == null;
    }



    /**
     * Compares the six numeric fields first, then other, code and illness, each with a null-safe
     * check. isSelect is left out, so a selected copy and an unselected copy of the same entry
     * match.
     */
    public boolean  equalsAllValue(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DiseaseHistoryBean that = (DiseaseHistoryBean) o;
        if (id != that.id) return false;
        if (pid != that.pid) return false;
        if (mhid != that.mhid) return false;
        if (illnesstime != that.illnesstime) return false;
        if (isother != that.isother) return false;
        if (cnid != that.cnid) return false;
        if (other != null ? !other.equals(that.getOther()) : that.getOther() != null) return false;
        if (code != null ? !code.equals(that.getCode()) : that.getCode() != null) return false;
        return illness != null ? illness.equals(that.getIllness()) : that.getIllness() == null;
    }



    public int getCnid() {
        return cnid;
    }

    public String getCode() {
        return code;
    }

    public long getId() {
        return id;
    }

    public String getIllness() {
        return illness;
    }

    public int getIllnesstime() {
        return illnesstime;
    }

    public int getIsother() {
        return isother;
    }

    public long getMhid() {
        return mhid;
    }

    public String getOther() {
        return other;
    }

    public long getPid() {
        return pid;
    }

    @Override
    public int hashCode() {
        // From illness alone, the one field equals compares.
        return illness != null ? illness.hashCode() : 0;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setCnid(int cnid) {
        this.cnid = cnid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Also copies the value into other, keeping the two fields in step. A later setOther
     * overwrites both again.
     */
    public void setIllness(String illness) {
        this.illness = illness;
        this.other=illness;
    }

    public void setIllnesstime(int illnesstime) {
        this.illnesstime = illnesstime;
    }

    public void setIsother(int isother) {
        this.isother = isother;
    }

    public void setMhid(long mhid) {
        this.mhid = mhid;
    }

    /**
     * Mirror of setIllness: it writes both other and illness, so whichever of the two setters runs
     * last decides both fields.
     */
    public void setOther(String other) {
        this.other = other;
        this.illness=other;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public String toString() {
        return "DiseaseHistoryBean{" +
                "id=" + id +
                ", pid=" + pid +
                ", mhid=" + mhid +
                ", illnesstime=" + illnesstime +
                ", isother=" + isother +
                ", other='" + other + '\'' +
                ", code='" + code + '\'' +
                ", illness='" + illness + '\'' +
                ", cnid=" + cnid +
                ", isSelect=" + isSelect +
                '}';
    }
}
