/*
 * Carries the summary figures of one sport session (distance, pace, cadence, energy, steps and
 * heart rate) plus five chart fields held as strings. Nothing here computes them; the object only
 * stores what callers set and prints it in toString.
 */
package com.draralor.bean.sport;

public class SportReport {

    /***运动公里***/
    private float sportskm;
    /***平均配速***/
    private String avgPace;
    /***最大配速***/
    private String maxPace;
    /***平均步频***/
    private int avgCadence;
    /***最大步频***/
    private int maxCadence;
    /***热量***/
    private float consume;
    /***运动时间***/
    private long ts;
    /***步数***/
    private int totalStepNumber;

    /****
     * 平均心率
     **/
    private int avghr;
    /****
     * 最大心率
     **/
    private int maxhr;
    /****
     * 连续心率
     **/
    private int intervalhr;

    /**
     * Chart data kept as opaque strings; this class never parses or checks their content.
     */
    private String hrChart;
    private String hrPieChart;
    private String cadenceChart;
    private String paceChart;
    private String kmChart;

    /****运动时间**/
    private long sts;

    /**
     * Leaves every number at 0 and every string at null until setters run.
     */
    public SportReport() {
    }

    /**
     * Arguments map one-to-one onto the fields in declaration order. consume is taken as an int
     * although the field and its accessors use float, so a fractional energy value can only come
     * in through setConsume.
     */
    public SportReport(float sportskm, String avgPace, String maxPace, int avgCadence, int maxCadence, int consume, long ts, int totalStepNumber,
            int avghr, int maxhr, int intervalhr, String hrChart, String hrPieChart, String cadenceChart, String paceChart, String kmChart, long sts) {
        this.sportskm = sportskm;
        this.avgPace = avgPace;
        this.maxPace = maxPace;
        this.avgCadence = avgCadence;
        this.maxCadence = maxCadence;
        // The int argument widens to float here, so 250 becomes 250.0.
        this.consume = consume;
        this.ts = ts;
        this.totalStepNumber = totalStepNumber;
        this.avghr = avghr;
        this.maxhr = maxhr;
        this.intervalhr = intervalhr;
        this.hrChart = hrChart;
        this.hrPieChart = hrPieChart;
        this.cadenceChart = cadenceChart;
        this.paceChart = paceChart;
        this.kmChart = kmChart;
        this.sts = sts;
    }

    public float getSportskm() {
        return sportskm;
    }

    public void setSportskm(float sportskm) {
        this.sportskm = sportskm;
    }

    /**
     * Pace values are stored as ready text, not numbers, so no arithmetic is done on them here.
     */
    public String getAvgPace() {
        return avgPace;
    }

    public void setAvgPace(String avgPace) {
        this.avgPace = avgPace;
    }

    public String getMaxPace() {
        return maxPace;
    }

    public void setMaxPace(String maxPace) {
        this.maxPace = maxPace;
    }

    public int getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    public int getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(int maxCadence) {
        this.maxCadence = maxCadence;
    }

    /**
     * Returns the float field, which holds a fraction only when set via setConsume.
     */
    public float getConsume() {
        return consume;
    }

    public void setConsume(float consume) {
        this.consume = consume;
    }

    /**
     * ts and sts are separate long values; neither is derived from the other here.
     */
    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getTotalStepNumber() {
        return totalStepNumber;
    }

    public void setTotalStepNumber(int totalStepNumber) {
        this.totalStepNumber = totalStepNumber;
    }

    public int getAvghr() {
        return avghr;
    }

    public void setAvghr(int avghr) {
        this.avghr = avghr;
    }

    public int getMaxhr() {
        return maxhr;
    }

    public void setMaxhr(int maxhr) {
        this.maxhr = maxhr;
    }

    public int getIntervalhr() {
        return intervalhr;
    }

    public void setIntervalhr(int intervalhr) {
        this.intervalhr = intervalhr;
    }

    public String getHrChart() {
        return hrChart;
    }

    public void setHrChart(String hrChart) {
        this.hrChart = hrChart;
    }

    public String getHrPieChart() {
        return hrPieChart;
    }

    public void setHrPieChart(String hrPieChart) {
        this.hrPieChart = hrPieChart;
    }

    public String getCadenceChart() {
        return cadenceChart;
    }

    public void setCadenceChart(String cadenceChart) {
        this.cadenceChart = cadenceChart;
    }

    public String getPaceChart() {
        return paceChart;
    }

    public void setPaceChart(String paceChart) {
        this.paceChart = paceChart;
    }

    public String getKmChart() {
        return kmChart;
    }

    public void setKmChart(String kmChart) {
        this.kmChart = kmChart;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    /**
     * Lists all seventeen fields on one line, quoting string fields with single quotes, so a null
     * string prints as 'null'; the label reads SportsReport.
     */
    @Override
    public String toString() {
        return "SportsReport{" +
                "sportskm=" + sportskm +
                ", avgPace='" + avgPace + '\'' +
                ", maxPace='" + maxPace + '\'' +
                ", avgCadence=" + avgCadence +
                ", maxCadence=" + maxCadence +
                ", consume=" + consume +
                ", ts=" + ts +
                ", totalStepNumber=" + totalStepNumber +
                ", avghr=" + avghr +
                ", maxhr=" + maxhr +
                ", intervalhr=" + intervalhr +
                ", hrChart='" + hrChart + '\'' +
                ", hrPieChart='" + hrPieChart + '\'' +
                ", cadenceChart='" + cadenceChart + '\'' +
                ", paceChart='" + paceChart + '\'' +
                ", kmChart='" + kmChart + '\'' +
                ", sts=" + sts +
                '}';
    }
}
