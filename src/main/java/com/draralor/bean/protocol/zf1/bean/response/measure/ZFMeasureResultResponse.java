/*
 * Serves as one general result message for many kinds of measurement events: resultType picks
 * which group of fields is meaningful, and each overloaded constructor fills one such group.
 * Readings use sys, dia, hr, pulse, oxygen and spo2; status events use the lead and over-status
 * fields; progress events use the update fields; payloads go in data, bean or hrStepDatas. Nothing
 * here checks that resultType matches the filled fields, so a consumer must branch on
 * getResultType() and read only the matching group. Unlike ZFEcgWaveResultResponse and
 * ZFHrvResultBean, this class does not implement Serializable.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

import com.draralor.bean.measure.CSChangeCaliValueBean;

import java.util.ArrayList;

public class ZFMeasureResultResponse {

    /**
     * Type codes stored in resultType; they are plain ints, not an enum, so every constructor and
     * setResultType accept a value outside this list without complaint.
     */
    public static final int RESULT_TYPE_NIBP = 0x0;
    public static final int RESULT_TYPE_NIBP_RESULT = 0x3;
    public static final int RESULT_TYPE_ECG_LEAD_STATUS = 0x4;
    public static final int RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS = 0x5;
    public static final int RESULT_TYPE_BLOOD_OXYGEN_CHANGE_NIBP = 0x6;
    public static final int RESULT_TYPE_CALIBRATE_PM = 10;
    public static final int RESULT_TYPE_HR_STEP_DATA = 11;
    public static final int RESULT_TYPE_UPDATE_PROGRESS = 100;
    public static final int RESULT_TYPE_DRINK=101;
    public static final int RESULT_TYPE_TEMPERATURE=102;
    public static final int RESULT_TYPE_EVALUATION_REPORT=103;
    public static final int RESULT_TYPE_RESPIRATORY_RATE=104;
    public static final int RESULT_TYPE_HRV=105;
    public static final int RESULT_TYPE_ECG_RHYTHM=106;
    public static final int RESULT_TYPE_STEP=107;
    public static final int RESULT_TYPE_GSENSOR=108;
    //异常
    public static final int RESULT_TYPE_RESTART=21;

    private int resultType;
    /**
     * The six reading fields start at -1 rather than 0, so an object built by a status, progress
     * or payload constructor reports -1 for readings it never carried; checking for -1 separates a
     * reading that was not sent from a real zero.
     */
    private int sys = -1;
    private int dia = -1;
    private int hr = -1;
    private int pulse = -1;
    private int oxygen = -1;
    private int spo2 = -1;

    /**
     * The lead and over-status ints stay 0 unless the four- or five-argument status constructor or
     * a setter fills them, so 0 is also what a reading-only object returns.
     */
    private int leadStatus;
    private int overStatus;
    private int ecgLeadType;
    private int spo2LeadExceptionType;


    private int averageHr;
    private int averagePulse;

    /**
     * bean and hrStepDatas keep the exact objects passed in, because the constructors and setters
     * assign the reference; later changes to that list show through getHrStepDatas().
     */
    private CSChangeCaliValueBean bean;
    private ArrayList<ZFDynamicHrAndStepBeanResponse> hrStepDatas;

    private int updateStatus;
    private int updateProgress;
    private String updateMsg;

    /**
     * data, familyId, memberId and compareId are null until set; toString prints the three ids
     * inside quotes, so an unset id shows as 'null' in the log.
     */
    private Object data;
    private String familyId;
    private String memberId;
    private String compareId;

    /**
     * The score fields from pressureIndex through vascular_pressure_tolerance have no constructor;
     * they are filled only through setters and otherwise stay 0.
     */
    private int pressureIndex;
    private int tired;
    private int mentalStress;
    private int stressTolerance;
    private int drinking_index;

    private int vascular_age;
    private int vascular_global_state;
    private int vascular_abnormal_risk_index;
    private int vascular_pressure_tolerance;

    public ZFMeasureResultResponse() {
    }

    public int getAverageHr() {
        return averageHr;
    }

    public int getAveragePulse() {
        return averagePulse;
    }

    public CSChangeCaliValueBean getBean() {
        return bean;
    }

    public String getCompareId() {
        return compareId;
    }

    public Object getData() {
        return data;
    }

    public int getDia() {
        return dia;
    }

    public int getDrinking_index() {
        return drinking_index;
    }

    public int getEcgLeadType() {
        return ecgLeadType;
    }

    public String getFamilyId() {
        return familyId;
    }

    public int getHr() {
        return hr;
    }

    public ArrayList<ZFDynamicHrAndStepBeanResponse> getHrStepDatas() {
        return hrStepDatas;
    }

    public int getLeadStatus() {
        return leadStatus;
    }

    public String getMemberId() {
        return memberId;
    }

    public int getMentalStress() {
        return mentalStress;
    }

    public int getOverStatus() {
        return overStatus;
    }

    public int getOxygen() {
        return oxygen;
    }

    public int getPressureIndex() {
        return pressureIndex;
    }

    public int getPulse() {
        return pulse;
    }

    public int getResultType() {
        return resultType;
    }

    public int getSpo2() {
        return spo2;
    }

    public int getSpo2LeadExceptionType() {
        return spo2LeadExceptionType;
    }

    public int getStressTolerance() {
        return stressTolerance;
    }

    public int getSys() {
        return sys;
    }

    public long getTime() {
        return time;
    }

    public int getTired() {
        return tired;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public int getUpdateProgress() {
        return updateProgress;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public int getVascular_abnormal_risk_index() {
        return vascular_abnormal_risk_index;
    }

    public int getVascular_age() {
        return vascular_age;
    }

    public int getVascular_global_state() {
        return vascular_global_state;
    }

    public int getVascular_pressure_tolerance() {
        return vascular_pressure_tolerance;
    }

    public void setAverageHr(int averageHr) {
        this.averageHr = averageHr;
    }

    public void setAveragePulse(int averagePulse) {
        this.averagePulse = averagePulse;
    }

    public void setBean(CSChangeCaliValueBean bean) {
        this.bean = bean;
    }

    public void setCompareId(String compareId) {
        this.compareId = compareId;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setDrinking_index(int drinking_index) {
        this.drinking_index = drinking_index;
    }

    public void setEcgLeadType(int ecgLeadType) {
        this.ecgLeadType = ecgLeadType;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setHrStepDatas(ArrayList<ZFDynamicHrAndStepBeanResponse> hrStepDatas) {
        this.hrStepDatas = hrStepDatas;
    }

    public void setLeadStatus(int leadStatus) {
        this.leadStatus = leadStatus;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMentalStress(int mentalStress) {
        this.mentalStress = mentalStress;
    }

    public void setOverStatus(int overStatus) {
        this.overStatus = overStatus;
    }

    public void setOxygen(int oxygen) {
        this.oxygen = oxygen;
    }

    public void setPressureIndex(int pressureIndex) {
        this.pressureIndex = pressureIndex;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setSpo2LeadExceptionType(int spo2LeadExceptionType) {
        this.spo2LeadExceptionType = spo2LeadExceptionType;
    }

    public void setStressTolerance(int stressTolerance) {
        this.stressTolerance = stressTolerance;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTired(int tired) {
        this.tired = tired;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public void setUpdateProgress(int updateProgress) {
        this.updateProgress = updateProgress;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public void setVascular_abnormal_risk_index(int vascular_abnormal_risk_index) {
        this.vascular_abnormal_risk_index = vascular_abnormal_risk_index;
    }

    public void setVascular_age(int vascular_age) {
        this.vascular_age = vascular_age;
    }

    public void setVascular_global_state(int vascular_global_state) {
        this.vascular_global_state = vascular_global_state;
    }

    public void setVascular_pressure_tolerance(int vascular_pressure_tolerance) {
        this.vascular_pressure_tolerance = vascular_pressure_tolerance;
    }

    /**
     * Package-private, so classes in this package can assign it directly as well as through
     * setTime; it stays 0 unless the seven-argument reading constructor or setTime sets it.
     */
    long time;
    @Override
    public String toString() {
        // spo2LeadExceptionType and time are left out of this string, so use the getters, not the
        // log output, when checking those two.
        return "ZFMeasureResultResponse{" +
                "resultType=" + resultType +
                ", sys=" + sys +
                ", dia=" + dia +
                ", hr=" + hr +
                ", pulse=" + pulse +
                ", oxygen=" + oxygen +
                ", spo2=" + spo2 +
                ", leadStatus=" + leadStatus +
                ", ecgLeadType=" + ecgLeadType +
                ", overStatus=" + overStatus +
                ", averageHr=" + averageHr +
                ", averagePulse=" + averagePulse +
                ", bean=" + bean +
                ", hrStepDatas=" + hrStepDatas +
                ", updateStatus=" + updateStatus +
                ", updateProgress=" + updateProgress +
                ", updateMsg='" + updateMsg + '\'' +
                ", data=" + data +
                ", familyId='" + familyId + '\'' +
                ", memberId='" + memberId + '\'' +
                ", compareId='" + compareId + '\'' +
                ", pressureIndex=" + pressureIndex +
                ", tired=" + tired +
                ", mentalStress=" + mentalStress +
                ", stressTolerance=" + stressTolerance +
                ", drinking_index=" + drinking_index +
                ", vascular_age=" + vascular_age +
                ", vascular_global_state=" + vascular_global_state +
                ", vascular_abnormal_risk_index=" + vascular_abnormal_risk_index +
                ", vascular_pressure_tolerance=" + vascular_pressure_tolerance +
                '}';
    }

    /**
     * 血压测量
     */
    public ZFMeasureResultResponse(int resultType, int sys, int dia, int hr, int pulse, int oxygen) {
        // oxygen is copied into both oxygen and spo2, so getOxygen() and getSpo2() agree: passing
        // oxygen = 98 makes both return 98, while the lead, update and score fields keep their
        // defaults.
        this.resultType = resultType;
        this.sys = sys;
        this.dia = dia;
        this.hr = hr;
        this.pulse = pulse;
        this.oxygen = oxygen;
        this.spo2=oxygen;
    }
    /**
     * Same as the six-argument reading constructor plus a time value, so the oxygen-to-spo2 copy
     * applies here too.
     */
    public ZFMeasureResultResponse(int resultType, int sys, int dia, int hr, int pulse, int oxygen,long time) {
        this.resultType = resultType;
        this.sys = sys;
        this.dia = dia;
        this.hr = hr;
        this.pulse = pulse;
        this.oxygen = oxygen;
        this.spo2=oxygen;
        this.time=time;
    }
    /**
     * 血压测量,血氧测量等，返回设备状态
     */
    public ZFMeasureResultResponse(int resultType, int leadStatus, int overStatus, int ecgLeadType) {
        // Status constructor: sys, dia, hr, pulse, oxygen and spo2 keep -1, and
        // spo2LeadExceptionType stays 0.
        this.resultType = resultType;
        this.leadStatus = leadStatus;
        this.overStatus = overStatus;
        this.ecgLeadType = ecgLeadType;
    }

    /**
     * Adds spo2LeadExceptionType to the four-argument status form; the same -1 reading defaults
     * apply.
     */
    public ZFMeasureResultResponse(int resultType, int leadStatus, int overStatus, int ecgLeadType, int spo2LeadExceptionType) {
        this.resultType = resultType;
        this.leadStatus = leadStatus;
        this.overStatus = overStatus;
        this.ecgLeadType = ecgLeadType;
        this.spo2LeadExceptionType = spo2LeadExceptionType;
    }

    /**
     * Overload choice matters for the next three constructors: a CSChangeCaliValueBean argument
     * binds to the calibration constructor and an ArrayList<ZFDynamicHrAndStepBeanResponse> binds
     * to the list constructor. Anything else, including an ArrayList of another element type,
     * falls here into data. A bare null second argument matches the bean and list forms equally
     * and will not compile without a cast.
     */
    public ZFMeasureResultResponse(int resultType,  Object data) {
        this.resultType = resultType;
        this.data = data;
    }

    /**
     * 校准值变化数据
     */
    public ZFMeasureResultResponse(int resultType,  CSChangeCaliValueBean bean) {
        // Selected whenever the argument's static type is CSChangeCaliValueBean; data stays null
        // in that case, so readers of a calibration result must use getBean().
        this.resultType = resultType;
        this.bean = bean;
    }

    public ZFMeasureResultResponse(int resultType,  ArrayList<ZFDynamicHrAndStepBeanResponse> hrStepDatas) {
        this.resultType = resultType;
        this.hrStepDatas = hrStepDatas;
    }

    /**
     * Progress constructor: the trailing int, int and String arguments go to updateStatus,
     * updateProgress and updateMsg, and the reading fields remain -1.
     */
    public ZFMeasureResultResponse(int resultType, int updateStatus, int updateProgress,String updateMsg) {
        this.resultType = resultType;
        this.updateStatus = updateStatus;
        this.updateProgress = updateProgress;
        this.updateMsg=updateMsg;
    }
}
