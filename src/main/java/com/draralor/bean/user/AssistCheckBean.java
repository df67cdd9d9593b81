/*
 * Mutable holder of twelve string values and four int values, each reached through a getter that
 * returns the field and a setter that stores its argument without checks. Four strings have an int
 * partner with the same name plus a trailing u (dmddgc/dmddgcu, gmddgc/gmddgcu, gysz/gyszu,
 * zdgc/zdgcu). No setter updates the partner, so keeping a pair consistent is left to the caller.
 */
package com.draralor.bean.user;

public class AssistCheckBean {
    /**
     * Fields are package-private, so classes in com.draralor.bean.user can read or write them
     * directly and skip the accessors; unset strings stay null and unset ints stay 0.
     */
    String dmddgc;
    int dmddgcu;
    String gmddgc;
    int gmddgcu;
    String gysz;
    int gyszu;
    String id;
    String ns;
    String nsd;
    String xjg;
    String xqg;
    String xqj;
    String xql;
    String xqn;
    String zdgc;
    int zdgcu;

    public String getDmddgc() {
        return this.dmddgc;
    }

    public int getDmddgcu() {
        return this.dmddgcu;
    }

    public String getGmddgc() {
        return this.gmddgc;
    }

    public int getGmddgcu() {
        return this.gmddgcu;
    }

    public String getGysz() {
        return this.gysz;
    }

    public int getGyszu() {
        return this.gyszu;
    }

    public String getId() {
        return this.id;
    }

    public String getNs() {
        return this.ns;
    }

    public String getNsd() {
        return this.nsd;
    }

    public String getXjg() {
        return this.xjg;
    }

    public String getXqg() {
        return this.xqg;
    }

    public String getXqj() {
        return this.xqj;
    }

    public String getXql() {
        return this.xql;
    }

    public String getXqn() {
        return this.xqn;
    }

    public String getZdgc() {
        return this.zdgc;
    }

    public int getZdgcu() {
        return this.zdgcu;
    }

    /**
     * Setters accept null and any int, negatives included, and overwrite the previous value
     * without touching any other field.
     */
    public void setDmddgc(String dmddgc) {
        this.dmddgc = dmddgc;
    }

    public void setDmddgcu(int dmddgcu) {
        this.dmddgcu = dmddgcu;
    }

    public void setGmddgc(String gmddgc) {
        this.gmddgc = gmddgc;
    }

    public void setGmddgcu(int gmddgcu) {
        this.gmddgcu = gmddgcu;
    }

    public void setGysz(String gysz) {
        this.gysz = gysz;
    }

    public void setGyszu(int gyszu) {
        this.gyszu = gyszu;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNs(String ns) {
        this.ns = ns;
    }

    public void setNsd(String nsd) {
        this.nsd = nsd;
    }

    public void setXjg(String xjg) {
        this.xjg = xjg;
    }

    public void setXqg(String xqg) {
        this.xqg = xqg;
    }

    public void setXqj(String xqj) {
        this.xqj = xqj;
    }

    public void setXql(String xql) {
        this.xql = xql;
    }

    public void setXqn(String xqn) {
        this.xqn = xqn;
    }

    public void setZdgc(String zdgc) {
        this.zdgc = zdgc;
    }

    public void setZdgcu(int zdgcu) {
        this.zdgcu = zdgcu;
    }
}
