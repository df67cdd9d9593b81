/*
 * Holds up to four temperature readings, each a channel number paired with a value and numbered 1
 * to 4. The overloaded constructors fill the first two, three or all four pairs, and any pair they
 * skip keeps 0 for both channel and value; setters can fill or change any pair afterwards, and
 * toString prints all eight fields in channel-then-value order.
 */
package com.draralor.bean.protocol.zf1.bean.response.temp;

public class ZFTemperatureResponse {

    /**
     * Because unfilled pairs stay 0, a pair whose channel and value are both 0 cannot be told
     * apart from a pair that was never filled.
     */
    private int tempChangel1;
    private int tempValue1;
    private int tempChangel2;
    private int tempValue2;
    private int tempChangel3;
    private int tempValue3;
    private int tempChangel4;
    private int tempValue4;

    public int getTempChangel1() {
        return tempChangel1;
    }

    public int getTempChangel2() {
        return tempChangel2;
    }

    public int getTempChangel3() {
        return tempChangel3;
    }

    public int getTempChangel4() {
        return tempChangel4;
    }

    public int getTempValue1() {
        return tempValue1;
    }

    public int getTempValue2() {
        return tempValue2;
    }

    public int getTempValue3() {
        return tempValue3;
    }

    public int getTempValue4() {
        return tempValue4;
    }

    public void setTempChangel1(int tempChangel1) {
        this.tempChangel1 = tempChangel1;
    }

    public void setTempChangel2(int tempChangel2) {
        this.tempChangel2 = tempChangel2;
    }

    public void setTempChangel3(int tempChangel3) {
        this.tempChangel3 = tempChangel3;
    }

    public void setTempChangel4(int tempChangel4) {
        this.tempChangel4 = tempChangel4;
    }

    public void setTempValue1(int tempValue1) {
        this.tempValue1 = tempValue1;
    }

    public void setTempValue2(int tempValue2) {
        this.tempValue2 = tempValue2;
    }

    public void setTempValue3(int tempValue3) {
        this.tempValue3 = tempValue3;
    }

    public void setTempValue4(int tempValue4) {
        this.tempValue4 = tempValue4;
    }

    @Override
    public String toString() {
        return "ZFTemperatureResponse{" +
                "tempChangel1=" + tempChangel1 +
                ", tempValue1=" + tempValue1 +
                ", tempChangel2=" + tempChangel2 +
                ", tempValue2=" + tempValue2 +
                ", tempChangel3=" + tempChangel3 +
                ", tempValue3=" + tempValue3 +
                ", tempChangel4=" + tempChangel4 +
                ", tempValue4=" + tempValue4 +
                '}';
    }

    /**
     * Arguments alternate channel then value for pairs 1 to 4; all are ints, so passing a value
     * where a channel belongs compiles without complaint.
     */
    public ZFTemperatureResponse(int tempChangel1, int tempValue1, int tempChangel2, int tempValue2, int tempChangel3, int tempValue3, int tempChangel4, int tempValue4) {
        this.tempChangel1 = tempChangel1;
        this.tempValue1 = tempValue1;
        this.tempChangel2 = tempChangel2;
        this.tempValue2 = tempValue2;
        this.tempChangel3 = tempChangel3;
        this.tempValue3 = tempValue3;
        this.tempChangel4 = tempChangel4;
        this.tempValue4 = tempValue4;
    }

    /**
     * Fills pairs 1 to 3 only; tempChangel4 and tempValue4 remain 0.
     */
    public ZFTemperatureResponse(int tempChangel1, int tempValue1, int tempChangel2, int tempValue2, int tempChangel3, int tempValue3) {
        this.tempChangel1 = tempChangel1;
        this.tempValue1 = tempValue1;
        this.tempChangel2 = tempChangel2;
        this.tempValue2 = tempValue2;
        this.tempChangel3 = tempChangel3;
        this.tempValue3 = tempValue3;
    }

    /**
     * Fills pairs 1 and 2 only; pairs 3 and 4 remain 0.
     */
    public ZFTemperatureResponse(int tempChangel1, int tempValue1, int tempChangel2, int tempValue2) {
        this.tempChangel1 = tempChangel1;
        this.tempValue1 = tempValue1;
        this.tempChangel2 = tempChangel2;
        this.tempValue2 = tempValue2;
    }

    /**
     * Leaves all eight fields at 0, for callers that fill them through the setters.
     */
    public ZFTemperatureResponse() {

    }
}
