package com.draralor.bean.evaluation;

import java.io.Serializable;

/**
 * Input bundle for an evaluation. Smoke is a byte here, while EvaluationTable stores it as an int.
 */
public class EvaluationBean implements Serializable {
    private long pid;
    private int sex;
    private String zdgc;
    private int zdgcu;
    private byte smoke ;
    private int sys;
    private long birthdate;
    private int height;
    private float weight;

    public long getBirthdate() {
        return birthdate;
    }

    public int getHeight() {
        return height;
    }

    public long getPid() {
        return pid;
    }

    public int getSex() {
        return sex;
    }

    public byte getSmoke() {
        return smoke;
    }

    public int getSys() {
        return sys;
    }

    public float getWeight() {
        return weight;
    }

    public String getZdgc() {
        return zdgc;
    }

    public int getZdgcu() {
        return zdgcu;
    }

    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSmoke(byte smoke) {
        this.smoke = smoke;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setZdgc(String zdgc) {
        this.zdgc = zdgc;
    }

    public void setZdgcu(int zdgcu) {
        this.zdgcu = zdgcu;
    }

    @Override
    public String toString() {
        // The label printed is FraminghamBean. Height and weight are left out of this string.
        return "FraminghamBean{" +
                "pid=" + pid +
                ", sex=" + sex +
                ", zdgc='" + zdgc + '\'' +
                ", zdgcu=" + zdgcu +
                ", smoke='" + smoke + '\'' +
                ", sys=" + sys +
                ", birthdate=" + birthdate +
                '}';
    }
}
