/*
 * Process-wide cache of drink reports and of the cardiovascular reports converted from them,
 * reached through a holder-class singleton.
 */
package com.draralor.upload;

import com.draralor.bean.measure.CardiovascularReportDataBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 测量报告 缓存
 */
public class DrinkReportCache {

    /**
     * Replaced by reference in setDrinkReports; the getter returns a new empty list only when this
     * was set to null.
     */
    ArrayList<DrinkReport> drinkReports = new ArrayList<>();

    /**
     * The getter returns this live list, and convertDrinkReports refills it in place, so callers
     * holding it see later contents.
     */
    private LinkedList<CardiovascularReportDataBean> cardioReports = new LinkedList<>();

    /**
     * The instance is created on the first getInstance call, and class initialization makes that
     * happen once.
     */
    private static class InstanceHolder {
        private static DrinkReportCache instance = new DrinkReportCache();
    }

    public static DrinkReportCache getInstance() {
        return InstanceHolder.instance;
    }

    public LinkedList<CardiovascularReportDataBean> getCardioReports() {
        return cardioReports;
    }

    public ArrayList<DrinkReport> getDrinkReports() {

        if (drinkReports != null) {
            return drinkReports;
        } else
            return new ArrayList<>();
    }

    /**
     * 将报告转换后替换缓存的心血管报告
     *
     * @param measurementReports
     */
    public void convertDrinkReports(ArrayList<DrinkReport> measurementReports) {
        if (cardioReports == null) {
            cardioReports = new LinkedList<>();
        }

        // Clearing comes before the loop, so a null argument fails after the old contents are
        // already gone.
        cardioReports.clear();

        // One converted report per input, in input order; drinkReports itself is not changed here.
        for (DrinkReport reportDataBean : measurementReports) {
            cardioReports.add(CardiovascularReportDataBean.fromDrinkReport(reportDataBean));
        }

    }

    public void setDrinkReports(ArrayList<DrinkReport> drinkReports) {
        this.drinkReports = drinkReports;
    }

    private DrinkReportCache() {

    }
}
