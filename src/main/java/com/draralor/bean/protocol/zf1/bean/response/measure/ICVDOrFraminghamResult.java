/*
 * Holds one result as plain fields: a type code, average and low risk figures, a percentage, level
 * and range text, and an integer score. Values come in through the setters or one of the two
 * filling constructors, and the getters read them back. Nothing here computes or checks them, and
 * toString prints every field for logging.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

public class ICVDOrFraminghamResult {
    private float aveRisk;
    private float lowRisk;
    private float percentage;
    private String levelStr;
    private String rangeStr;
    private int score;
    private int type;



    public float getAveRisk() {
        return aveRisk;
    }

    public String getLevelStr() {
        return levelStr;
    }

    public float getLowRisk() {
        return lowRisk;
    }

    public float getPercentage() {
        return percentage;
    }

    public String getRangeStr() {
        return rangeStr;
    }

    public int getScore() {
        return score;
    }

    public int getType() {
        return type;
    }

    public void setAveRisk(float aveRisk) {
        this.aveRisk = aveRisk;
    }

    public void setLevelStr(String levelStr) {
        this.levelStr = levelStr;
    }

    public void setLowRisk(float lowRisk) {
        this.lowRisk = lowRisk;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public void setRangeStr(String rangeStr) {
        this.rangeStr = rangeStr;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ICVDOrFraminghamResult{" +
                "aveRisk=" + aveRisk +
                ", lowRisk=" + lowRisk +
                ", percentage=" + percentage +
                ", levelStr='" + levelStr + '\'' +
                ", rangeStr='" + rangeStr + '\'' +
                ", score=" + score +
                ", type=" + type +
                '}';
    }

    /**
     * Leaves every number at zero and both strings null, so the object is filled through the
     * setters.
     */
    public ICVDOrFraminghamResult() {

    }

    public ICVDOrFraminghamResult(int type , float aveRisk , float lowRisk , float percentage , String levelStr , String rangeStr , int score) {
        this.type = type;
        this.aveRisk = aveRisk;
        this.lowRisk = lowRisk;
        this.percentage = percentage;
        this.levelStr = levelStr;
        this.rangeStr = rangeStr;
        this.score = score;
    }

    /**
     * This shorter form sets no average or low risk, so getAveRisk and getLowRisk return 0.0 for
     * objects built this way. As in the full constructor, type comes first and score comes last.
     */
    public ICVDOrFraminghamResult(int type ,  float percentage , String levelStr , String rangeStr ,  int score) {
        this.type = type;
        this.percentage = percentage;
        this.levelStr = levelStr;
        this.rangeStr = rangeStr;
        this.score = score;
    }
}
