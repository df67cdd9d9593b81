/*
 * Stores heart-rate and step samples in a local database table named after the class, and gives
 * them timestamps and running daily step totals. Each instance is one row: mapRow reads it from a
 * cursor and getContentValues writes it back. The static helpers stamp a list of samples by
 * stepping a Calendar forward one minute interval at a time. They either leave saving to the
 * caller or, in saveAllData, add a per-day running step count that starts from rows already
 * stored, then persist the whole list through insertList.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

import android.content.ContentValues;

import com.draralor.database.CSCommonSDKWCDBManager;
import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ZFDynamicHrAndStepBeanResponse implements Serializable,CSSQLiteDataBaseModel<ZFDynamicHrAndStepBeanResponse> {

    @Override
    public ZFDynamicHrAndStepBeanResponse mapRow(Cursor cursor) {
        ZFDynamicHrAndStepBeanResponse bean = new ZFDynamicHrAndStepBeanResponse();
        bean.setHr(cursor.getInt(cursor.getColumnIndex("hr")));
        bean.setStep(cursor.getInt(cursor.getColumnIndex("step")));
        bean.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        bean.setCountStep(cursor.getInt(cursor.getColumnIndex("countStep")));
        return bean;
    }

    @Override
    public String getTableName() {
        return ZFDynamicHrAndStepBeanResponse.class.getSimpleName();
    }

    @Override
    public String getTableCreateSql() {
        // The _id column autoincrements, while getTableKey names time as the row key, so two
        // samples with the same time share one key value.
        return "CREATE TABLE IF NOT EXISTS  "+getTableName()+" ( _id  INTEGER PRIMARY KEY AUTOINCREMENT,   hr INTEGER,   step INTEGER,   time INTEGER,   countStep INTEGER)" ;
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
        cv.put("hr", hr);
        cv.put("step", step);
        cv.put("time", time);
        cv.put("countStep", countStep);
        return cv;
    }

    @Override
    public String getTableKeyValue() {
        return time+"";
    }

    public static List<ZFDynamicHrAndStepBeanResponse> findALLHeartStepData( ){
              return CSCommonSDKWCDBManager.getInstance().queryAllList(new ZFDynamicHrAndStepBeanResponse() , "   order by time desc");
    }

    public static List<ZFDynamicHrAndStepBeanResponse> findHeartStepDataByTime(long startTime,long endTime){
        // Both bounds are inclusive and are bound to the placeholders as decimal strings; rows
        // come back newest first.
        return CSCommonSDKWCDBManager.getInstance().queryForList(new ZFDynamicHrAndStepBeanResponse() , "  time >= ? and time <=? order by time desc" , new String[]{startTime+"" , endTime+""});
                    }

    //单条  有就更新，无则加入
    public static void insert(ZFDynamicHrAndStepBeanResponse data){
          CSCommonSDKWCDBManager.getInstance().insertOrUpdate(data);
              }
    // 直接插入数据集，有则更新，无则插入
    public static void insertList(ArrayList<ZFDynamicHrAndStepBeanResponse> listHrAndSteps){
                // A list of this class can't be passed where a list of the interface type is
                // expected, so the entries are first copied into a raw list of
                // CSSQLiteDataBaseModel. A null argument makes addAll throw.
                ArrayList<CSSQLiteDataBaseModel> listEntity = new ArrayList<>();
                listEntity.addAll(listHrAndSteps);
                CSCommonSDKWCDBManager.getInstance().insertOrUpdateList(listEntity);
    }
    public static void updateAllTime(ArrayList<ZFDynamicHrAndStepBeanResponse> hrAndSteps , long currentTime , int interval){
        if(hrAndSteps!=null&&hrAndSteps.size()>0){
            Calendar currentCa = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            int size = hrAndSteps.size();
            // Backs up size intervals from currentTime so the loop ends on it. For example, 3
            // entries at an interval of 5 give a start of currentTime minus 900000 ms, and the
            // entries get currentTime minus 10 minutes, minus 5 minutes and currentTime itself.
            long startTime = currentTime-size*interval*60*1000;
            currentCa.setTimeInMillis(startTime);
            calendar.setTimeInMillis(currentCa.getTimeInMillis());
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);


            CSLOG.d("ZFDynamicHrAndStepBeanResponse"  ,  "   size="+size);
            for(int i =0 ; i< size ; i++){
                // The interval is added before each stamp, so the first entry is one interval
                // after the start, not at it. Only the list changes here; nothing is saved.
                currentCa.add(Calendar.MINUTE,interval);
                hrAndSteps.get(i).setTime(currentCa.getTimeInMillis());


            }
            CSLOG.d("ZFDynamicHrAndStepBeanResponse"  ,  " insert"+hrAndSteps.toString());

        }
    }
    public static void updateTW1AllTime(ArrayList<ZFDynamicHrAndStepBeanResponse> hrAndSteps , long currentTime , int interval){
        if(hrAndSteps!=null&&hrAndSteps.size()>0){
            Calendar currentCa = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            int size = hrAndSteps.size();
            // Starts at currentTime rather than before it, so 3 entries at an interval of 5 get
            // currentTime plus 5, 10 and 15 minutes. The list is stamped but not saved.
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

    public static void saveAllData(ArrayList<ZFDynamicHrAndStepBeanResponse> hrAndSteps , long currentTime , int interval){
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
            // Local midnight of the day the start time falls on; it is the lower bound of the
            // stored-steps query below.
            long dayOfStartTime = calendar.getTimeInMillis();
            // steps already stored for this day before the start time
            int count=0;
            try {
                // This query must run before the loop moves currentCa, because its upper bound is
                // the start time. The steps of every stored row from midnight up to that instant
                // are summed into count. Any failure is printed, and count keeps whatever it had
                // summed so far.
                List<ZFDynamicHrAndStepBeanResponse> tmpTables  = findHeartStepDataByTime(dayOfStartTime, currentCa.getTimeInMillis());
                if(tmpTables!=null && tmpTables.size() > 0){
                    for(int i=0;i<tmpTables.size();i++){
                        count += tmpTables.get(i).getStep();
                    }
                }
                CSLOG.d("ZFDynamicHrAndStepBeanResponse"  , " tmpTables="+tmpTables.toString());
            }catch (Exception e){
                e.printStackTrace();
            }

            // Timestamp of the previous sample, used to spot a change of day between consecutive
            // entries.
            long dayOfTime = currentCa.getTimeInMillis();

            CSLOG.d("ZFDynamicHrAndStepBeanResponse"  , " count="+count+"   size="+size);
            for(int i =0 ; i< size ; i++){
                currentCa.add(Calendar.MINUTE,interval);
                hrAndSteps.get(i).setTime(currentCa.getTimeInMillis());
                //添加统计 把当后累计步数放到数据里面
                if(count!=0 && CSDateFormatUtil.isSameDay(dayOfTime,currentCa.getTimeInMillis())) {
                    count+=hrAndSteps.get(i).getStep();
                } else {
                    count=hrAndSteps.get(i).getStep();
                }
                dayOfTime = currentCa.getTimeInMillis();
                hrAndSteps.get(i).setCountStep(count);

            }
            CSLOG.d("ZFDynamicHrAndStepBeanResponse"  ,  " insert"+hrAndSteps.toString());


            // Saves the list only after every entry has both its time and its countStep.
            insertList(hrAndSteps);

        }
    }

    public int getCountStep() {
        return countStep;
    }

    public int getHr() {
        return hr;
    }

    public int getStep() {
        return step;
    }

    public long getTime() {
        return time;
    }

    public void setCountStep(int countStep) {
        this.countStep = countStep;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ZFDynamicHrAndStepBeanResponse{" +
                "hr=" + hr +
                ", step=" + step +
                ", time=" + time +
                ", countStep=" + countStep +
                '}';
    }

    private int hr ;
    private int step ;
    /**
     * Sample time in epoch milliseconds, as set from Calendar.getTimeInMillis by the stamping
     * helpers; it is also the row key.
     */
    private long time;
    /**
     * Running step total for the day up to and including this sample. In this class it is set by
     * saveAllData and by mapRow.
     */
    private int countStep;

    public ZFDynamicHrAndStepBeanResponse() {
    }

    public ZFDynamicHrAndStepBeanResponse(int hr) {
        this.hr = hr;
    }
    /**
     * Step comes before hr here. Because the int, int form is more specific than the int, long one
     * below, new ZFDynamicHrAndStepBeanResponse(5, 10) sets step 5 and hr 10, not hr 5 and time
     * 10.
     */
    public ZFDynamicHrAndStepBeanResponse(int step ,  int hr  ) {
        this.hr = hr;
        this.step= step;
    }
    public ZFDynamicHrAndStepBeanResponse(int hr , long time) {
        this.hr = hr;
        this.time = time;
    }
}
