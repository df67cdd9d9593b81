/*
 * Records one ring production test per device, test type and data source in a SQLite table named
 * after the class, accessed through the CSCommonProductManager singleton. A record is filled
 * through the long constructor or the setters and written with saveUnique. findNotUploaded lists
 * the rows still flagged isUpload 0, and markUploaded sets the flag to 1 after upload.
 * checkActiveValid and checkFullTestValid grade a record to 1 or 0 from its readings and firmware
 * version. getContentValues, getTableCreateSql and mapRow share one column list, so a column
 * change must be made in all three.
 */
package com.draralor.test.log;

import android.content.ContentValues;
import android.text.TextUtils;

import com.draralor.database.bean.CSSQLiteDataBaseModel;
import com.draralor.test.databases.CSCommonProductManager;
import com.tencent.wcdb.Cursor;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ProductRingTestLogTable implements CSSQLiteDataBaseModel<ProductRingTestLogTable>, Serializable, Cloneable {

    /**
     * The simple class name doubles as the table name, so renaming the class moves every query to
     * a new, empty table.
     */
    private static final String tableName = ProductRingTestLogTable.class.getSimpleName();
    String deviceId;//设备ID
    /**
     * Expected version text; both checks compare it, ignoring case, with the version derived from
     * deviceVersion.
     */
    String version;
    /**
     * Raw firmware text, possibly carrying an @ suffix, from which the checks derive the version
     * they compare.
     */
    String deviceVersion;//单片机固件版本
    /**
     * A value of 0 selects the stricter -60 rssi floor in both checks; any other value uses -70.
     */
    int testType;
    String license;
    String dataSource;//数据来源
    /**
     * Must be positive for either check to pass.
     */
    long productTime;
    int chargeLed;
    /**
     * Must be above 0 for either check to pass.
     */
    int activeStatus;//激活
    int rssi;
    int cs1262Sensor;
    int gSensor;
    int aw32001Sensor;
    int tempSensor1;
    int tempSensor2;
    int tempSensor3;
    /**
     * Starts at 0 in new objects because neither constructor sets it, so a freshly built record is
     * written as not uploaded. Only mapRow and setIsUpload change it in memory; markUploaded
     * changes it in the table.
     */
    private int isUpload;//是否成功上传服务器
    int battery;//电量
    int batteryStatus;
    int standbyPower;
    int blePower;
    int workPower;
    int shippingPower;
    int measureLed;
    int pr1;
    int hr1;
    int spo21;
    int pr2;
    int hr2;
    int spo22;
    int x;
    int y;
    int z;
    int gSensorValue;
    int temp4;
    int temp2;
    int temp3;
    int errorCode;
    String errorMsg;
    String phoneInfo;
    /**
     * Sort key for findNotUploaded, newest first.
     */
    long updateTime;
    String activeAccount;
    private int status;

    public ProductRingTestLogTable() {
    }

    /**
     * Arguments are positional and mostly int, and their order differs from the field order
     * (temp2, temp3 and temp4 come near the end), so a swapped argument still compiles. isUpload
     * is left at 0.
     */
    public ProductRingTestLogTable(String activeAccount, String deviceId, String version, String deviceVersion,
                                   String license, String dataSource, int testType, long updateTime, long productTime,
                                   int chargeLed, int rssi, int battery, int batteryStatus, int activeStatus,
                                   int cs1262Sensor, int gSensor, int tempSensor1, int tempSensor2, int tempSensor3,
                                   int aw32001Sensor, int standbyPower, int blePower, int workPower, int shippingPower,
                                   int measureLed, int pr1, int hr1, int spo21, int pr2, int hr2, int spo22,
                                   int x, int y, int z, int gSensorValue, int temp2, int temp3, int temp4,
                                   int errorCode, String errorMsg, String phoneInfo) {
        this.activeAccount = activeAccount;
        this.deviceId = deviceId;
        this.version = version;
        this.deviceVersion = deviceVersion;
        this.license = license;
        this.dataSource = dataSource;
        this.testType = testType;
        this.updateTime = updateTime;
        this.productTime = productTime;
        this.activeStatus = activeStatus;
        this.chargeLed = chargeLed;
        this.rssi = rssi;
        this.battery = battery;
        this.batteryStatus = batteryStatus;
        this.cs1262Sensor = cs1262Sensor;
        this.gSensor = gSensor;
        this.tempSensor1 = tempSensor1;
        this.tempSensor2 = tempSensor2;
        this.tempSensor3 = tempSensor3;
        this.aw32001Sensor = aw32001Sensor;
        this.standbyPower = standbyPower;
        this.blePower = blePower;
        this.workPower = workPower;
        this.shippingPower = shippingPower;
        this.measureLed = measureLed;
        this.pr1 = pr1;
        this.hr1 = hr1;
        this.spo21 = spo21;
        this.pr2 = pr2;
        this.hr2 = hr2;
        this.spo22 = spo22;
        this.x = x;
        this.y = y;
        this.z = z;
        this.gSensorValue = gSensorValue;
        this.temp4 = temp4;
        this.temp2 = temp2;
        this.temp3 = temp3;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.phoneInfo = phoneInfo;
    }


    // 标记成功上传
    public static void markUploaded(String activeAccount, String deviceId) {
        // Sets isUpload to 1 on every row matching both the account and the device id, which
        // removes those rows from findNotUploaded. Null arguments are sent as the text null and so
        // only match rows holding that text.
        ContentValues contentValues = new ContentValues();
        contentValues.put("isUpload", 1);
        CSCommonProductManager.getInstance().update(tableName, contentValues, "  activeAccount = ? and deviceId =?  ", new String[]{activeAccount + "", deviceId + ""});
    }


    public static void saveUnique(ProductRingTestLogTable existUser) {
        // The match clause is testType, dataSource and deviceId, so one device can keep one row
        // per test type and data source. equals and hashCode ignore testType, so two equal objects
        // may still be stored as separate rows. An empty string is appended to dataSource, which
        // turns null into the text null; deviceId is passed unchanged.
        CSCommonProductManager.getInstance().insertOrUpdateByCustom(existUser, " testType=? and dataSource=? and deviceId=?  ", new String[]{existUser.getTestType() + "", existUser.getDataSource() + "", existUser.getDeviceId()});
    }


    //查找未上传的记录，按更新时间倒序
    public static List<ProductRingTestLogTable> findNotUploaded() {
        // Returns the rows with isUpload 0, most recently updated first; the order clause rides
        // inside the selection string. An empty result comes back as null.
        List<ProductRingTestLogTable> list = CSCommonProductManager.getInstance().queryForList(new ProductRingTestLogTable(), " isUpload = 0 order by updateTime desc ", null);
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }


    //通过账号查找
    public static List<ProductRingTestLogTable> findByActiveAccount(String account) {
        // Quotes in the account are doubled to keep the SQL literal closed, so a'b becomes 'a''b'.
        // A null account becomes the text null. An empty result comes back as null.
        List<ProductRingTestLogTable> list = CSCommonProductManager.getInstance().queryForList(new ProductRingTestLogTable(), " activeAccount='" + String.valueOf(account).replace("'", "''") + "' ", null);
        if (list.isEmpty()) {
            return null;
        }
        return list;

    }

    //判断是否是合格的   1 合格  0 不合格
    public int checkActiveValid() {

        // mainVersion is the firmware text compared with version. Without an @, the whole
        // deviceVersion is used. With an @, only the part before the first @ counts, and an input
        // such as @x leaves an empty string that fails the isEmpty check below.
        String mainVersion = deviceVersion;
        if (!TextUtils.isEmpty(deviceVersion) && deviceVersion.contains("@")) {
            mainVersion = deviceVersion.split("@")[0];
            String[] versionArray = deviceVersion.split("@")[0].split("\\.");
            if (versionArray.length > 3) {
                //将末尾两段版本号合并为 sub*16+revert
                int sub = Integer.parseInt(versionArray[2]);
                int revert = Integer.parseInt(versionArray[3]);
                mainVersion = versionArray[0] + "." + versionArray[1] + "." + (sub * 16 + revert);
            }

        }

        // Every condition must hold. The sensor fields must be 0, chargeLed, measureLed and
        // shippingPower must be exactly 1, and each reading and productTime must be positive.
        // battery, batteryStatus, standbyPower, blePower and workPower are not read here. The rssi
        // floor depends on testType, so -65 passes type 1 and fails type 0. A derived 1.2.52
        // matches a version of 1.2.52, and letter case is ignored.
        if (activeStatus > 0
                && chargeLed == 1
                && gSensor == 0
                && aw32001Sensor == 0
                && cs1262Sensor == 0
                && tempSensor1 == 0
                && tempSensor2 == 0
                && tempSensor3 == 0
                && measureLed == 1
                && shippingPower == 1
                && hr1 > 0
                && pr1 > 0
                && spo21 > 0
                && hr2 > 0
                && pr2 > 0
                && spo22 > 0
                && productTime > 0
                && rssi >= (testType == 0 ? -60 : -70)
                && !TextUtils.isEmpty(version)
                && !TextUtils.isEmpty(mainVersion)
                && mainVersion.equalsIgnoreCase(version)

        ) {
            return 1;
        }
        return 0;
    }

    //完整检测是否合格（另含电池状态、待机功耗、蓝牙功耗）   1 合格  0 不合格
    public int checkFullTestValid() {

        // Derives mainVersion exactly as checkActiveValid does, including the sub*16+revert fold
        // and the exception on non-numeric parts.
        String mainVersion = deviceVersion;
        if (!TextUtils.isEmpty(deviceVersion) && deviceVersion.contains("@")) {
            mainVersion = deviceVersion.split("@")[0];
            String[] versionArray = deviceVersion.split("@")[0].split("\\.");
            if (versionArray.length > 3) {
                //将末尾两段版本号合并为 sub*16+revert
                int sub = Integer.parseInt(versionArray[2]);
                int revert = Integer.parseInt(versionArray[3]);
                mainVersion = versionArray[0] + "." + versionArray[1] + "." + (sub * 16 + revert);
            }

        }

        // Adds three conditions to those of checkActiveValid: batteryStatus, standbyPower and
        // blePower must each be exactly 1. workPower and battery are still not consulted. Given
        // the same fields, a record passing here also passes checkActiveValid.
        if (activeStatus > 0
                && chargeLed == 1
                && gSensor == 0
                && aw32001Sensor == 0
                && cs1262Sensor == 0
                && tempSensor1 == 0
                && tempSensor2 == 0
                && tempSensor3 == 0
                && batteryStatus == 1
                && measureLed == 1
                && standbyPower == 1
                && shippingPower == 1
                && blePower == 1
                && hr1 > 0
                && pr1 > 0
                && spo21 > 0
                && hr2 > 0
                && pr2 > 0
                && spo22 > 0
                && productTime > 0
                && rssi >= (testType == 0 ? -60 : -70)
                && !TextUtils.isEmpty(version)
                && !TextUtils.isEmpty(mainVersion)
                && mainVersion.equalsIgnoreCase(version)

        ) {
            return 1;
        }
        return 0;
    }


    @Override
    public ContentValues getContentValues() {
        // Keys must match the names in getTableCreateSql and mapRow, and _id is omitted so that
        // SQLite assigns it. isUpload is written from the field, so saving a freshly constructed
        // record stores 0 and marks its row as not uploaded again.
        ContentValues cv = new ContentValues();
        cv.put("activeAccount", activeAccount);
        cv.put("deviceId", deviceId);
        cv.put("version", version);
        cv.put("deviceVersion", deviceVersion);
        cv.put("testType", testType);
        cv.put("license", license);
        cv.put("dataSource", dataSource);
        cv.put("productTime", productTime);
        cv.put("chargeLed", chargeLed);
        cv.put("activeStatus", activeStatus);
        cv.put("isUpload", isUpload);
        cv.put("battery", battery);
        cv.put("batteryStatus", batteryStatus);
        cv.put("measureLed", measureLed);
        cv.put("standbyPower", standbyPower);
        cv.put("blePower", blePower);
        cv.put("workPower", workPower);
        cv.put("shippingPower", shippingPower);


        cv.put("rssi", rssi);
        cv.put("hr1", hr1);
        cv.put("pr1", pr1);
        cv.put("spo21", spo21);
        cv.put("hr2", hr2);
        cv.put("pr2", pr2);
        cv.put("spo22", spo22);
        cv.put("temp2", temp2);
        cv.put("temp3", temp3);
        cv.put("temp4", temp4);
        cv.put("tempSensor1", tempSensor1);
        cv.put("aw32001Sensor", aw32001Sensor);
        cv.put("cs1262Sensor", cs1262Sensor);
        cv.put("tempSensor2", tempSensor2);
        cv.put("tempSensor3", tempSensor3);
        cv.put("gSensorValue", gSensorValue);
        cv.put("gSensor", gSensor);
        cv.put("x", x);
        cv.put("y", y);
        cv.put("z", z);
        cv.put("errorCode", errorCode);
        cv.put("errorMsg", errorMsg);
        cv.put("phoneInfo", phoneInfo);
        cv.put("updateTime", updateTime);
        return cv;
    }

    @Override
    public String getTableCreateSql() {
        // IF NOT EXISTS leaves an existing table untouched, so a column added here is absent from
        // tables already created on a device.
        return "CREATE TABLE IF NOT EXISTS  " + getTableName() + " ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "activeAccount" + "    TEXT, "
                + "deviceId" + "    TEXT, "
                + "version" + "    TEXT, "
                + "license" + "    TEXT, "
                + "deviceVersion" + "    TEXT, "
                + "dataSource" + "    TEXT, "
                + "testType" + "    INTEGER, "
                + "updateTime" + "    INTEGER, "
                + "productTime" + "    INTEGER, "
                + "chargeLed" + "    INTEGER, "
                + "rssi" + "    INTEGER, "
                + "activeStatus" + "    INTEGER, "
                + "cs1262Sensor" + "    INTEGER, "
                + "gSensor" + "    INTEGER, "
                + "aw32001Sensor" + "    INTEGER, "
                + "tempSensor1" + "    INTEGER, "
                + "tempSensor2" + "    INTEGER, "
                + "tempSensor3" + "    INTEGER, "
                + "battery" + "    INTEGER, "
                + "batteryStatus" + "    INTEGER, "
                + "standbyPower" + "    INTEGER, "
                + "blePower" + "    INTEGER, "
                + "workPower" + "    INTEGER, "
                + "shippingPower" + "    INTEGER, "
                + "measureLed" + "    INTEGER, "
                + "pr1" + "    INTEGER, "
                + "hr1" + "    INTEGER, "
                + "spo21" + "    INTEGER, "
                + "pr2" + "   INTEGER, "
                + "hr2" + "    INTEGER, "
                + "spo22" + "    INTEGER, "
                + "x" + "    INTEGER, "
                + "y" + "    INTEGER, "
                + "z" + "    INTEGER, "
                + "gSensorValue" + "    INTEGER, "
                + "temp4" + "   INTEGER, "
                + "temp2" + "    INTEGER, "
                + "temp3" + "    INTEGER, "
                + "phoneInfo" + "    TEXT, "
                + "isUpload" + "    INTEGER, "
                + "errorCode" + "    INTEGER, "
                + "errorMsg" + "    TEXT"
                + ")";
    }

    @Override
    public String getTableIndexSql() {
        return null;
    }

    @Override
    public String getTableKey() {
        // deviceId is the declared key, even though saveUnique matches rows on three columns.
        return "deviceId";
    }

    @Override
    public String getTableKeyValue() {
        // Appending an empty string turns a null deviceId into the text null.
        return this.deviceId + "";
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public ProductRingTestLogTable mapRow(Cursor c) {
        // Reads each column by name, so every name here must exist in the created table. isUpload
        // and updateTime are restored, so a record read back and saved again keeps its upload
        // flag.
        ProductRingTestLogTable data = new ProductRingTestLogTable();
        data.setActiveAccount(c.getString(c.getColumnIndex("activeAccount")));
        data.setDeviceId(c.getString(c.getColumnIndex("deviceId")));
        data.setVersion(c.getString(c.getColumnIndex("version")));
        data.setIsUpload(c.getInt(c.getColumnIndex("isUpload")));
        data.setDeviceVersion(c.getString(c.getColumnIndex("deviceVersion")));
        data.setTestType(c.getInt(c.getColumnIndex("testType")));
        data.setLicense(c.getString(c.getColumnIndex("license")));
        data.setDataSource(c.getString(c.getColumnIndex("dataSource")));
        data.setProductTime(c.getLong(c.getColumnIndex("productTime")));
        data.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
        data.setChargeLed(c.getInt(c.getColumnIndex("chargeLed")));
        data.setActiveStatus(c.getInt(c.getColumnIndex("activeStatus")));
        data.setMeasureLed(c.getInt(c.getColumnIndex("measureLed")));
        data.setRssi(c.getInt(c.getColumnIndex("rssi")));
        data.setCs1262Sensor(c.getInt(c.getColumnIndex("cs1262Sensor")));
        data.setgSensor(c.getInt(c.getColumnIndex("gSensor")));
        data.setAw32001Sensor(c.getInt(c.getColumnIndex("aw32001Sensor")));
        data.setTempSensor1(c.getInt(c.getColumnIndex("tempSensor1")));
        data.setTempSensor2(c.getInt(c.getColumnIndex("tempSensor2")));
        data.setTempSensor3(c.getInt(c.getColumnIndex("tempSensor3")));
        data.setPr1(c.getInt(c.getColumnIndex("pr1")));
        data.setHr1(c.getInt(c.getColumnIndex("hr1")));
        data.setSpo21(c.getInt(c.getColumnIndex("spo21")));
        data.setPr2(c.getInt(c.getColumnIndex("pr2")));
        data.setHr2(c.getInt(c.getColumnIndex("hr2")));
        data.setSpo22(c.getInt(c.getColumnIndex("spo22")));
        data.setX(c.getInt(c.getColumnIndex("x")));
        data.setY(c.getInt(c.getColumnIndex("y")));
        data.setZ(c.getInt(c.getColumnIndex("z")));
        data.setGSensorValue(c.getInt(c.getColumnIndex("gSensorValue")));
        data.setTemp4(c.getInt(c.getColumnIndex("temp4")));
        data.setTemp2(c.getInt(c.getColumnIndex("temp2")));
        data.setTemp3(c.getInt(c.getColumnIndex("temp3")));
        data.setBattery(c.getInt(c.getColumnIndex("battery")));
        data.setBatteryStatus(c.getInt(c.getColumnIndex("batteryStatus")));
        data.setStandbyPower(c.getInt(c.getColumnIndex("standbyPower")));
        data.setBlePower(c.getInt(c.getColumnIndex("blePower")));
        data.setWorkPower(c.getInt(c.getColumnIndex("workPower")));
        data.setShippingPower(c.getInt(c.getColumnIndex("shippingPower")));
        data.setErrorCode(c.getInt(c.getColumnIndex("errorCode")));
        data.setErrorMsg(c.getString(c.getColumnIndex("errorMsg")));
        data.setPhoneInfo(c.getString(c.getColumnIndex("phoneInfo")));
        return data;
    }

    public String getActiveAccount() {
        return activeAccount;
    }

    public void setActiveAccount(String activeAccount) {
        this.activeAccount = activeAccount;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getChargeLed() {
        return chargeLed;
    }


    public void setChargeLed(int chargeLed) {
        this.chargeLed = chargeLed;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getCs1262Sensor() {
        return cs1262Sensor;
    }

    public void setCs1262Sensor(int cs1262Sensor) {
        this.cs1262Sensor = cs1262Sensor;
    }

    public int getgSensor() {
        return gSensor;
    }

    public void setgSensor(int gSensor) {
        this.gSensor = gSensor;
    }

    public int getAw32001Sensor() {
        return aw32001Sensor;
    }

    public void setAw32001Sensor(int aw32001Sensor) {
        this.aw32001Sensor = aw32001Sensor;
    }

    public int getTempSensor1() {
        return tempSensor1;
    }

    public void setTempSensor1(int tempSensor1) {
        this.tempSensor1 = tempSensor1;
    }

    public int getTempSensor2() {
        return tempSensor2;
    }

    public void setTempSensor2(int tempSensor2) {
        this.tempSensor2 = tempSensor2;
    }

    public int getTempSensor3() {
        return tempSensor3;
    }

    public void setTempSensor3(int tempSensor3) {
        this.tempSensor3 = tempSensor3;
    }

    public int getMeasureLed() {
        return measureLed;
    }

    public void setMeasureLed(int measureLed) {
        this.measureLed = measureLed;
    }

    public int getPr1() {
        return pr1;
    }

    public void setPr1(int pr1) {
        this.pr1 = pr1;
    }

    public int getHr1() {
        return hr1;
    }

    public void setHr1(int hr1) {
        this.hr1 = hr1;
    }

    public int getSpo21() {
        return spo21;
    }

    public void setSpo21(int spo21) {
        this.spo21 = spo21;
    }

    public int getPr2() {
        return pr2;
    }

    public void setPr2(int pr2) {
        this.pr2 = pr2;
    }


    public int getHr2() {
        return hr2;
    }

    public void setHr2(int hr2) {
        this.hr2 = hr2;
    }

    public int getSpo22() {
        return spo22;
    }

    public void setSpo22(int spo22) {
        this.spo22 = spo22;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public int getGSensorValue() {
        return gSensorValue;
    }

    public void setGSensorValue(int gSensorValue) {
        this.gSensorValue = gSensorValue;
    }

    public int getTemp4() {
        return temp4;
    }

    public void setTemp4(int temp4) {
        this.temp4 = temp4;
    }

    public int getTemp2() {
        return temp2;
    }

    public void setTemp2(int temp2) {
        this.temp2 = temp2;
    }

    public int getTemp3() {
        return temp3;
    }

    public void setTemp3(int temp3) {
        this.temp3 = temp3;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }


    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Only setter for the upload flag. No getter exists, so outside the table the flag shows only
     * through toString.
     */
    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }

    public void setPhoneInfo(String phoneInfo) {
        this.phoneInfo = phoneInfo;
    }


    public long getProductTime() {
        return productTime;
    }

    public void setProductTime(long productTime) {
        this.productTime = productTime;
    }

    public int getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getStandbyPower() {
        return standbyPower;
    }

    public void setStandbyPower(int standbyPower) {
        this.standbyPower = standbyPower;
    }

    public int getBlePower() {
        return blePower;
    }

    public void setBlePower(int blePower) {
        this.blePower = blePower;
    }

    public int getWorkPower() {
        return workPower;
    }

    public void setWorkPower(int workPower) {
        this.workPower = workPower;
    }

    public int getShippingPower() {
        return shippingPower;
    }

    public void setShippingPower(int shippingPower) {
        this.shippingPower = shippingPower;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ProductRingTestLogTable.class != o.getClass()) return false;
        ProductRingTestLogTable that = (ProductRingTestLogTable) o;
        // Equality uses deviceId and dataSource only, matching hashCode. Records of different test
        // types for one device and source therefore compare equal, so a HashSet keeps just one of
        // them.
        return Objects.equals(deviceId, that.deviceId) && Objects.equals(dataSource, that.dataSource);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, dataSource);
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    @Override
    public String toString() {
        // Unlike the column list, the output includes status and isUpload, which makes the upload
        // flag visible in logs.
        return "ProductRingTestLogTable{" +
                "activeAccount='" + activeAccount + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", version='" + version + '\'' +
                ", deviceVersion='" + deviceVersion + '\'' +
                ", license='" + license + '\'' +
                ", dataSource='" + dataSource + '\'' +
                ", testType=" + testType +
                ", updateTime=" + updateTime +
                ", productTime=" + productTime +
                ", chargeLed=" + chargeLed +
                ", activeStatus=" + activeStatus +
                ", rssi=" + rssi +
                ", battery=" + battery +
                ", batteryStatus=" + batteryStatus +
                ", cs1262Sensor=" + cs1262Sensor +
                ", gSensor=" + gSensor +
                ", tempSensor1=" + tempSensor1 +
                ", tempSensor2=" + tempSensor2 +
                ", tempSensor3=" + tempSensor3 +
                ", aw32001Sensor=" + aw32001Sensor +
                ", standbyPower=" + standbyPower +
                ", blePower=" + blePower +
                ", workPower=" + workPower +
                ", shippingPower=" + shippingPower +
                ", measureLed=" + measureLed +
                ", pr1=" + pr1 +
                ", hr1=" + hr1 +
                ", spo21=" + spo21 +
                ", pr2=" + pr2 +
                ", hr2=" + hr2 +
                ", spo22=" + spo22 +
                ", x=" + x +
                ", y=" + y +
                ", z=" + z +
                ", temp4=" + temp4 +
                ", temp2=" + temp2 +
                ", temp3=" + temp3 +
                ", gSensorValue=" + gSensorValue +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", status=" + status +
                ", phoneInfo='" + phoneInfo + '\'' +
                ", isUpload=" + isUpload +
                '}';
    }
}
