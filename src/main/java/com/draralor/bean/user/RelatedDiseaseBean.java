/*
 * Mutable holder of many int values and some string values, each with a getter that returns the
 * field and a setter that stores its argument. Many fields come in groups sharing a stem with
 * suffixes such as bc, yy, sm and kzqk (for example tnb, tnbbc, tnbkzqk, tnbsm, tnbyy); the sm
 * members are strings and the rest are ints. No setter touches any other field, so unlike
 * FamilyHistoryBean nothing here keeps a group consistent, and callers must set each member
 * themselves.
 */
package com.draralor.bean.user;

public class RelatedDiseaseBean {
    /**
     * Fields are package-private and start at 0 or null; because ints cannot be null, an int that
     * was never set looks the same as one set to 0.
     */
    int acidemia;
    int alcohol;
    /**
     * Free-text companion to the int alcohol field; the two are independent, so setting alcohol to
     * 0 leaves this text in place.
     */
    String alcohol_additional;
    int arrhythmia;
    int cardiacfailure;
    int cardiopathy;
    int carotidstenosis;
    int cephalagra;
    /**
     * cyy and dia are strings with no int field of the same stem.
     */
    String cyy;
    String dia;
    /**
     * dmyh group of three ints, each set separately.
     */
    int dmyh;
    int dmyhbc;
    int dmyhyy;
    int fat;
    int gb;
    /**
     * gxb group, where gxbsm is the only string; gxysm and gxzsm below are strings with no int
     * field named gxy or gxz in this class.
     */
    int gxb;
    int gxbbc;
    String gxbsm;
    int gxbyy;
    String gxysm;
    String gxzsm;
    /**
     * hcs is an int while kfxt is a string, so kfxt can be null but hcs cannot.
     */
    int hcs;
    String kfxt;
    /**
     * ncz group of three ints; nzzsm after it is a string with its own stem.
     */
    int ncz;
    int nczbc;
    int nczyy;
    String nzzsm;
    /**
     * other holds free text and, like every string here, is stored exactly as passed, empty or
     * null included.
     */
    String other;
    int pad;
    int pepticulcer;
    /**
     * qtxzb group, where qtxzb, qtxzbbc and qtxzbyy are ints and qtxzbsm is the string member.
     */
    int pocd;
    int qtxzb;
    int qtxzbbc;
    String qtxzbsm;
    int qtxzbyy;
    int sdb;
    int smoke;
    int strokehistory;
    /**
     * sys is a string field placed among the ints.
     */
    String sys;
    /**
     * tnb group, the largest with five members, adding tnbkzqk to the bc, sm and yy suffixes.
     */
    int tnb;
    int tnbbc;
    int tnbkzqk;
    String tnbsm;
    int tnbyy;
    /**
     * xy group, with the same five-member layout as tnb: xy, xybc, xykzqk, xysm (string) and xyyy.
     */
    int xy;
    int xybc;
    int xykzqk;
    String xysm;
    int xyyy;
    /**
     * Five ints starting with xz; xzyc has its own kzqk and nr companions, while xzbc and xzyy
     * follow the bc and yy suffixes.
     */
    int xzbc;
    int xzyc;
    int xzyckzqk;
    int xzycnr;
    int xzyy;
    /**
     * The last two fields are strings, each stored and returned as passed.
     */
    String yjsm;
    String zwdmyhsm;

    /**
     * Getters return the field with no default substitution, so a string getter can return null.
     */
    public int getAcidemia() {
        return this.acidemia;
    }

    public int getAlcohol() {
        return this.alcohol;
    }

    /**
     * The accessor names keep the underscore, so bean property tools name this property
     * alcohol_additional.
     */
    public String getAlcohol_additional() {
        return this.alcohol_additional;
    }

    public int getArrhythmia() {
        return this.arrhythmia;
    }

    public int getCardiacfailure() {
        return this.cardiacfailure;
    }

    public int getCardiopathy() {
        return this.cardiopathy;
    }

    public int getCarotidstenosis() {
        return this.carotidstenosis;
    }

    public int getCephalagra() {
        return this.cephalagra;
    }

    public String getCyy() {
        return this.cyy;
    }

    public String getDia() {
        return this.dia;
    }

    public int getDmyh() {
        return this.dmyh;
    }

    public int getDmyhbc() {
        return this.dmyhbc;
    }

    public int getDmyhyy() {
        return this.dmyhyy;
    }

    public int getFat() {
        return this.fat;
    }

    public int getGb() {
        return this.gb;
    }

    public int getGxb() {
        return this.gxb;
    }

    public int getGxbbc() {
        return this.gxbbc;
    }

    public String getGxbsm() {
        return this.gxbsm;
    }

    public int getGxbyy() {
        return this.gxbyy;
    }

    public String getGxysm() {
        return this.gxysm;
    }

    public String getGxzsm() {
        return this.gxzsm;
    }

    public int getHcs() {
        return this.hcs;
    }

    public String getKfxt() {
        return this.kfxt;
    }

    public int getNcz() {
        return this.ncz;
    }

    public int getNczbc() {
        return this.nczbc;
    }

    public int getNczyy() {
        return this.nczyy;
    }

    public String getNzzsm() {
        return this.nzzsm;
    }

    public String getOther() {
        return this.other;
    }

    public int getPad() {
        return this.pad;
    }

    public int getPepticulcer() {
        return this.pepticulcer;
    }

    public int getPocd() {
        return this.pocd;
    }

    public int getQtxzb() {
        return this.qtxzb;
    }

    public int getQtxzbbc() {
        return this.qtxzbbc;
    }

    public String getQtxzbsm() {
        return this.qtxzbsm;
    }

    public int getQtxzbyy() {
        return this.qtxzbyy;
    }

    public int getSdb() {
        return this.sdb;
    }

    public int getSmoke() {
        return this.smoke;
    }

    public int getStrokehistory() {
        return this.strokehistory;
    }

    public String getSys() {
        return this.sys;
    }

    public int getTnb() {
        return this.tnb;
    }

    public int getTnbbc() {
        return this.tnbbc;
    }

    public int getTnbkzqk() {
        return this.tnbkzqk;
    }

    public String getTnbsm() {
        return this.tnbsm;
    }

    public int getTnbyy() {
        return this.tnbyy;
    }

    public int getXy() {
        return this.xy;
    }

    public int getXybc() {
        return this.xybc;
    }

    public int getXykzqk() {
        return this.xykzqk;
    }

    public String getXysm() {
        return this.xysm;
    }

    public int getXyyy() {
        return this.xyyy;
    }

    public int getXzbc() {
        return this.xzbc;
    }

    public int getXzyc() {
        return this.xzyc;
    }

    public int getXzyckzqk() {
        return this.xzyckzqk;
    }

    public int getXzycnr() {
        return this.xzycnr;
    }

    public int getXzyy() {
        return this.xzyy;
    }

    public String getYjsm() {
        return this.yjsm;
    }

    public String getZwdmyhsm() {
        return this.zwdmyhsm;
    }

    /**
     * Setters take any int, negative or otherwise, and store it without checks or side effects.
     */
    public void setAcidemia(int acidemia) {
        this.acidemia = acidemia;
    }

    public void setAlcohol(int alcohol) {
        this.alcohol = alcohol;
    }

    public void setAlcohol_additional(String alcohol_additional) {
        this.alcohol_additional = alcohol_additional;
    }

    public void setArrhythmia(int arrhythmia) {
        this.arrhythmia = arrhythmia;
    }

    public void setCardiacfailure(int cardiacfailure) {
        this.cardiacfailure = cardiacfailure;
    }

    public void setCardiopathy(int cardiopathy) {
        this.cardiopathy = cardiopathy;
    }

    public void setCarotidstenosis(int carotidstenosis) {
        this.carotidstenosis = carotidstenosis;
    }

    public void setCephalagra(int cephalagra) {
        this.cephalagra = cephalagra;
    }

    public void setCyy(String cyy) {
        this.cyy = cyy;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public void setDmyh(int dmyh) {
        this.dmyh = dmyh;
    }

    public void setDmyhbc(int dmyhbc) {
        this.dmyhbc = dmyhbc;
    }

    public void setDmyhyy(int dmyhyy) {
        this.dmyhyy = dmyhyy;
    }

    public void setFat(int fat) {
        this.fat = fat;
    }

    public void setGb(int gb) {
        this.gb = gb;
    }

    /**
     * Setting gxb does not reset gxbbc, gxbsm or gxbyy, so their earlier values survive unless
     * their own setters are called too.
     */
    public void setGxb(int gxb) {
        this.gxb = gxb;
    }

    public void setGxbbc(int gxbbc) {
        this.gxbbc = gxbbc;
    }

    public void setGxbsm(String gxbsm) {
        this.gxbsm = gxbsm;
    }

    public void setGxbyy(int gxbyy) {
        this.gxbyy = gxbyy;
    }

    public void setGxysm(String gxysm) {
        this.gxysm = gxysm;
    }

    public void setGxzsm(String gxzsm) {
        this.gxzsm = gxzsm;
    }

    public void setHcs(int hcs) {
        this.hcs = hcs;
    }

    public void setKfxt(String kfxt) {
        this.kfxt = kfxt;
    }

    public void setNcz(int ncz) {
        this.ncz = ncz;
    }

    public void setNczbc(int nczbc) {
        this.nczbc = nczbc;
    }

    public void setNczyy(int nczyy) {
        this.nczyy = nczyy;
    }

    public void setNzzsm(String nzzsm) {
        this.nzzsm = nzzsm;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setPad(int pad) {
        this.pad = pad;
    }

    public void setPepticulcer(int pepticulcer) {
        this.pepticulcer = pepticulcer;
    }

    public void setPocd(int pocd) {
        this.pocd = pocd;
    }

    public void setQtxzb(int qtxzb) {
        this.qtxzb = qtxzb;
    }

    public void setQtxzbbc(int qtxzbbc) {
        this.qtxzbbc = qtxzbbc;
    }

    public void setQtxzbsm(String qtxzbsm) {
        this.qtxzbsm = qtxzbsm;
    }

    public void setQtxzbyy(int qtxzbyy) {
        this.qtxzbyy = qtxzbyy;
    }

    public void setSdb(int sdb) {
        this.sdb = sdb;
    }

    public void setSmoke(int smoke) {
        this.smoke = smoke;
    }

    public void setStrokehistory(int strokehistory) {
        this.strokehistory = strokehistory;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    /**
     * This class's tnb and FamilyHistoryBean's tnb are separate fields, and changing one never
     * affects the other.
     */
    public void setTnb(int tnb) {
        this.tnb = tnb;
    }

    public void setTnbbc(int tnbbc) {
        this.tnbbc = tnbbc;
    }

    public void setTnbkzqk(int tnbkzqk) {
        this.tnbkzqk = tnbkzqk;
    }

    public void setTnbsm(String tnbsm) {
        this.tnbsm = tnbsm;
    }

    public void setTnbyy(int tnbyy) {
        this.tnbyy = tnbyy;
    }

    public void setXy(int xy) {
        this.xy = xy;
    }

    public void setXybc(int xybc) {
        this.xybc = xybc;
    }

    public void setXykzqk(int xykzqk) {
        this.xykzqk = xykzqk;
    }

    public void setXysm(String xysm) {
        this.xysm = xysm;
    }

    public void setXyyy(int xyyy) {
        this.xyyy = xyyy;
    }

    public void setXzbc(int xzbc) {
        this.xzbc = xzbc;
    }

    public void setXzyc(int xzyc) {
        this.xzyc = xzyc;
    }

    public void setXzyckzqk(int xzyckzqk) {
        this.xzyckzqk = xzyckzqk;
    }

    public void setXzycnr(int xzycnr) {
        this.xzycnr = xzycnr;
    }

    public void setXzyy(int xzyy) {
        this.xzyy = xzyy;
    }

    public void setYjsm(String yjsm) {
        this.yjsm = yjsm;
    }

    /**
     * Strings are stored by reference; because String is immutable, the caller cannot change the
     * stored text afterwards.
     */
    public void setZwdmyhsm(String zwdmyhsm) {
        this.zwdmyhsm = zwdmyhsm;
    }
}
