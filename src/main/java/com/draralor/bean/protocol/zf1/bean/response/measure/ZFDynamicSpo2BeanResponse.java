/*
 * Stores spo2 samples as rows of a value and a time in a local database table named after the
 * class, with the same helper layout as the heart-rate and step bean. mapRow and getContentValues
 * move the two fields between a cursor and a row, and the finders read rows back newest first. The
 * static list helpers either stamp times on a list in memory or save a list as it stands.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

import android.content.ContentValues;

import com.draralor.database.CSCommonSDKWCDBManager;
import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.utils.CSLOG;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ZFDynamicSpo2BeanResponse implements Serializable,CSSQLiteDataBaseModel<ZFDynamicSpo2BeanResponse> {

    @Override
    public ZFDynamicSpo2BeanResponse mapRow(Cursor cursor) {
        ZFDynamicSpo2BeanResponse bean = new ZFDynamicSpo2BeanResponse();
        bean.setSpo2(cursor.getInt(cursor.getColumnIndex("spo2")));
        bean.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        return bean;
    }

    @Override
    public String getTableName() {
        return ZFDynamicSpo2BeanResponse.class.getSimpleName();
    }

    @Override
    public String getTableCreateSql() {
        // Only spo2 and time are stored; getTableKey names time as the row key, and
        // getTableKeyValue returns it as a decimal string.
        return "CREATE TABLE IF NOT EXISTS  "+getTableName()+" ( _id  INTEGER PRIMARY KEY AUTOINCREMENT,   spo2 INTEGER,   time INTEGER)" ;
    }

    @Override
    public String getTableKey() {
        return "time";
    }

    @Override
    public String getTableIndexSql() {
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("spo2", spo2);
        cv.put("time", time);
        return cv;
    }

    @Override
    public String getTableKeyValue() {
        return time+"";
    }

    /**
     * Returns every row of this class's table, newest first.
     */
    public static List<ZFDynamicSpo2BeanResponse> findALLHeartStepData( ){
        return CSCommonSDKWCDBManager.getInstance().queryAllList(new ZFDynamicSpo2BeanResponse() , "   order by time desc");
    }

    public static List<ZFDynamicSpo2BeanResponse> findHeartStepDataByTime(long startTime,long endTime){
        // The same inclusive time-range query as the heart-rate bean, run against this class's
        // table.
        return CSCommonSDKWCDBManager.getInstance().queryForList(new ZFDynamicSpo2BeanResponse() , "  time >= ? and time <=? order by time desc" , new String[]{startTime+"" , endTime+""});
    }

    //单条  有就更新，无则加入
    public static void insert(ZFDynamicSpo2BeanResponse data){
        CSCommonSDKWCDBManager.getInstance().insertOrUpdate(data);
    }
    // 直接插入数据集，有则更新，无则插入
    public static void insertList(ArrayList<ZFDynamicSpo2BeanResponse> listHrAndSteps){
        // The entries are copied into a raw list of the interface type, because a list of this
        // class isn't assignable to one. A null argument makes addAll throw.
        ArrayList<CSSQLiteDataBaseModel> listEntity = new ArrayList<>();
        listEntity.addAll(listHrAndSteps);
        CSCommonSDKWCDBManager.getInstance().insertOrUpdateList(listEntity);
    }

    public static void updateAllTime(ArrayList<ZFDynamicSpo2BeanResponse> hrAndSteps , long currentTime , int interval){
        if(hrAndSteps!=null&&hrAndSteps.size()>0){
            Calendar currentCa = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            int size = hrAndSteps.size();
            // Stamps entries so that they end on currentTime. For example, 4 entries at an
            // interval of 15 get currentTime minus 45, 30, 15 and 0 minutes. Nothing is saved.
            long startTime = currentTime-size*interval*60*1000;
            currentCa.setTimeInMillis(startTime);
            calendar.setTimeInMillis(currentCa.getTimeInMillis());
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);


            CSLOG.d("ZFDynamicHrAndStepBeanResponse"  ,  "   size="+size);
            for(int i =0 ; i< size ; i++){
                currentCa.add(Calendar.MINUTE,interval);
                hrAndSteps.get(i).setTime(currentCa.getTimeInMillis());


            }
            CSLOG.d("ZFDynamicHrAndStepBeanResponse"  ,  " insert"+hrAndSteps.toString());

        }
    }
    public static void updateTW1AllTime(ArrayList<ZFDynamicSpo2BeanResponse> hrAndSteps , long currentTime , int interval){
        if(hrAndSteps!=null&&hrAndSteps.size()>0){
            Calendar currentCa = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            int size = hrAndSteps.size();
            // Starts at currentTime itself, so the first entry lands one interval after it. The
            // list is only stamped, not saved.
            long startTime = currentTime;
            currentCa.setTimeInMillis(startTime);
            calendar.setTimeInMillis(currentCa.getTimeInMillis());
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);


            CSLOG.d("ZFDynamicHrAndStepBeanResponse"  ,  "   size="+size);
            for(int i =0 ; i< size ; i++){
                currentCa.add(Calendar.MINUTE,interval);
                hrAndSteps.get(i).setTime(currentCa.getTimeInMillis());

            }
            CSLOG.d("ZFDynamicHrAndStepBeanResponse"  ,  " insert"+hrAndSteps.toString());

        }
    }

    /**
     * Saves the list without changing any entry's time or computing totals, so the times the
     * entries already carry become their row keys. Any restamping with updateAllTime or
     * updateTW1AllTime has to happen before this call.
     */
    public static void saveAllData(ArrayList<ZFDynamicSpo2BeanResponse> hrAndSteps , long currentTime , int interval){
        if(hrAndSteps!=null&&hrAndSteps.size()>0){
            Calendar currentCa = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            int size = hrAndSteps.size();
            long startTime = currentTime-size*interval*60*1000;
            currentCa.setTimeInMillis(startTime);
            calendar.setTimeInMillis(currentCa.getTimeInMillis());
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);
            CSLOG.d("ZFDynamicHrAndStepBeanResponse"  ,  " insert"+hrAndSteps.toString());
            insertList(hrAndSteps);

        }
    }

    public int getSpo2() {
        return spo2;
    }

    public long getTime() {
        return time;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ZFDynamicSpo2BeanResponse{" +
                "spo2=" + spo2 +
                ", time=" + time +
                '}';
    }

    public ZFDynamicSpo2BeanResponse() {
    }

    private int spo2 ;
    /**
     * Sample time in epoch milliseconds when set by the stamping helpers; it is also the row key.
     */
    private long time;

    /**
     * Sets both fields at once, spo2 first and then time.
     */
    public ZFDynamicSpo2BeanResponse(int spo2 ,  long time  ) {
        this.spo2 = spo2;
        this.time = time;
    }
}
