/*
 * Holds int family-history values plus a string id, and keeps qw exclusive of the six other int
 * fields. Each of those six setters resets qw to 0, while setQw resets all six to 0, so whichever
 * kind of setter runs last decides the state. setId changes nothing else.
 */
package com.draralor.bean.user;

public class FamilyHistoryBean {
    int gxb;
    int gxy;
    int gzxz;
    String id;
    int ncz;
    int qw;
    int szb;
    int tnb;

    public int getGxb() {
        return this.gxb;
    }

    public int getGxy() {
        return this.gxy;
    }

    public int getGzxz() {
        return this.gzxz;
    }

    public String getId() {
        return this.id;
    }

    public int getNcz() {
        return this.ncz;
    }

    public int getQw() {
        return this.qw;
    }

    public int getSzb() {
        return this.szb;
    }

    public int getTnb() {
        return this.tnb;
    }

    /**
     * qw is reset whatever value is passed, so even setGxb(0) clears it: setQw(1) then setGxb(0)
     * leaves qw=0 and gxb=0.
     */
    public void setGxb(int gxb) {
        this.gxb = gxb;
        this.qw = 0;
    }

    public void setGxy(int gxy) {
        this.gxy = gxy;
        this.qw = 0;
    }

    public void setGzxz(int gzxz) {
        this.gzxz = gzxz;
        this.qw = 0;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNcz(int ncz) {
        this.ncz = ncz;
        this.qw = 0;
    }

    // Setting qw clears every specific family history entry
    public void setQw(int qw) {
        // Example: after setGxb(1) and setTnb(1), calling setQw(1) gives qw=1, gxb=0, tnb=0;
        // setQw(0) likewise zeroes all six, leaving every int field at 0.
        this.qw = qw;
        this.gxy = 0;
        this.gxb = 0;
        this.tnb = 0;
        this.ncz = 0;
        this.gzxz = 0;
        this.szb = 0;
    }

    public void setSzb(int szb) {
        this.szb = szb;
        this.qw = 0;
    }

    public void setTnb(int tnb) {
        this.tnb = tnb;
        this.qw = 0;
    }
}
