/*
 * Records one device's production test run, with its button, LED, sensor, signal and version
 * results, and maps it to a row of ProductX3TestLogTable through the database model interface.
 * save hands the object to the shared product manager's insertOrUpdate, the static queries read
 * rows back through mapRow, and markUploaded sets the isUpload flag in the database for an account
 * and device. computeStatus derives the pass or fail result from the stored fields each time it is
 * called; it is not a column. The four ALTER strings add columns that the create SQL already
 * declares, for use on a table created without them.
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

public class ProductX3TestLog implements CSSQLiteDataBaseModel<ProductX3TestLog>, Serializable, Cloneable {

    private static final String tableName = "ProductX3TestLogTable";   // the name the upgrade steps below alter

    /**
     * Each ALTER adds one column with a default that existing rows then read: phoneInfo empty,
     * spo2Led 1, isUpload 0 and temp2 0. SQLite rejects an ADD for a column the table already has,
     * so each statement must run only on a table that lacks its column.
     */
    public static String alterAddPhoneInfo = "ALTER TABLE `ProductX3TestLogTable` ADD `phoneInfo` Text  default '';";
    public static String alterAddSpo2Led = "ALTER TABLE `ProductX3TestLogTable` ADD `spo2Led` INTEGER  default 1;";
    public static String alterAddIsUpload = "ALTER TABLE `ProductX3TestLogTable` ADD `isUpload` INTEGER  default 0;";
    public static String alterAddTemp2 = "ALTER TABLE `ProductX3TestLogTable` ADD `TEMP2` INTEGER  default 0;";
    /**
     * Used by queryByActiveAccount, and together with deviceId by markUploaded, to pick rows.
     */
    String activeAccount;
    /**
     * 产测 deviceId
     */
    String deviceId;


    /**
     * Compared, ignoring case, with deviceVersion cut at its first @; both must be non-empty for a
     * pass.
     */
    String version;

    String deviceVersion;

    /**
     * 设备授权码
     */
    String license;

    /**
     * A String here; together with deviceId it defines equality.
     */
    String dataSource;

    /**
     * 上传标记，0 未上传，1 已上传
     */
    private int isUpload;

    long updateTime;

    long productTime;

    /**
     * Must be at least -60 for computeStatus to pass.
     */
    int rssi;

    /**
     * 1 ok 0  fail
     */
    int chargeFullLed;
    /**
     * 1 ok 0  fail
     */
    int chargeLed;

    /**
     * onKey, onLed, bleLed and offKey must each equal 1 for computeStatus to pass.
     */
    int onKey;

    int onLed;

    int bleLed;

    /**
     * computeStatus accepts only values strictly between 0 and 4200.
     */
    int temp;


    /**
     * Stored and read back, but not checked by computeStatus.
     */
    int temp2;


    /**
     * pr, hr and spo2 only need to be positive for a pass.
     */
    int pr;

    int hr;
    int spo2;

    int offKey;

    int errorCode;

    String errorMsg;


    /**
     * Must be 1 for a pass; when this column is added by ALTER, the rows already in the table read
     * 1.
     */
    int spo2Led;

    String phoneInfo;


    public ProductX3TestLog() {
    }


    /**
     * Delegates storage to the manager's insertOrUpdate; nothing here sets updateTime or isUpload
     * first, so the caller fills them in.
     */
    public static void save(ProductX3TestLog x3TestLog) {
        CSCommonProductManager.getInstance().insertOrUpdate(x3TestLog);
    }

    public static List<ProductX3TestLog> queryNotUploaded() {
        ProductX3TestLog example = new ProductX3TestLog();
        // Returns every row still flagged 0, newest first, with no paging, or null when there are
        // none.
        List<ProductX3TestLog> result = CSCommonProductManager.getInstance().queryForList(example, " isUpload = 0 order by updateTime desc ", null);
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }

    public static List<ProductX3TestLog> queryByActiveAccount(String activeAccount) {
        ProductX3TestLog example = new ProductX3TestLog();

        // escape single quotes so the account stays inside the SQL string literal
        String safeAccount = activeAccount == null ? null : activeAccount.replace("'", "''");

        // A null account is concatenated as the text null, so it matches rows whose account is
        // that literal text, not rows holding SQL NULL.
        List<ProductX3TestLog> result = CSCommonProductManager.getInstance().queryForList(example, " activeAccount='" + safeAccount + "' ", null);
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }

    public static List<ProductX3TestLog> queryByTimeRange(long startTime, long endTime, int currentPage, int pageSize) {
        ProductX3TestLog example = new ProductX3TestLog();
        StringBuilder limitPhrase = new StringBuilder();
        // Both ends are inclusive and currentPage is the LIMIT row offset, so 0,20 returns the
        // newest 20 rows in range; an empty result becomes null.
        limitPhrase.append(" updateTime>=" + startTime + " and  updateTime<=" + endTime + "    order by updateTime desc   limit  " + currentPage + "," + pageSize);

        List<ProductX3TestLog> result = CSCommonProductManager.getInstance().queryForList(example, limitPhrase.toString(), null);
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }

    public static void markUploaded(String activeAccount, String deviceId) {
        ContentValues values = new ContentValues();
        // Updates the database only; an object already in memory keeps its own isUpload value.
        values.put("isUpload", 1);
        // The values are bound through ? placeholders, so no quoting is needed; prefixing an empty
        // string turns a null account or deviceId into the text null. Every row matching both
        // values is marked, since neither column is unique in the create SQL.
        CSCommonProductManager.getInstance().update(tableName, values, "  activeAccount = ? and deviceId =?  ", new String[]{"" + activeAccount, "" + deviceId});
    }


    //1 ok 0  fail
    public int getSpo2Led() {
        return spo2Led;
    }

    /**
     * Returns 1 only when every check passes and 0 otherwise. deviceVersion is cut at its first @
     * before the comparison: with deviceVersion 1.2.0@b5 and version 1.2.0, the versions match,
     * ignoring case. The license must be exactly 14 characters and productTime must be positive. A
     * single failing value, such as rssi -61 or temp 4200, gives 0.
     */
    public int computeStatus() {
        // Starts from the full deviceVersion, which stays unchanged when it is empty or has no @.
        String localVersion = deviceVersion;
        if (!TextUtils.isEmpty(localVersion)) {
            if (deviceVersion.contains("@")) {
                // An input that starts with @ leaves an empty first part, which then fails the
                // non-empty check below.
                String[] sourceVersion = deviceVersion.split("@");
                localVersion = sourceVersion[0];
            }
        }

        // temp2 and errorCode are not checked, so a nonzero errorCode on its own does not turn a
        // pass into a fail.
        if (chargeFullLed == 1 && chargeLed == 1 && onKey == 1 && onLed == 1 &&
            bleLed == 1 && offKey == 1 && temp > 0 && temp < 4200 && hr > 0 && pr > 0 && spo2 > 0
            && spo2Led == 1
            && !TextUtils.isEmpty(license) && license.length() == 14
            && productTime > 0
            && rssi >= -60
            && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(localVersion) && localVersion.equalsIgnoreCase(version)
        ) {
            return 1;
        } else {
            return 0;
        }
    }


    public int getTemp() {
        return temp;
    }


    public int getTemp2() {
        return temp2;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public ProductX3TestLog mapRow(Cursor cursor) {
        // Reads each column by name, including the four added by ALTER, so the table must already
        // have the full column set; _id is not read.
        ProductX3TestLog dog = new ProductX3TestLog();

        dog.setActiveAccount(cursor.getString(cursor.getColumnIndex("activeAccount")));
        dog.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
        dog.setLicense(cursor.getString(cursor.getColumnIndex("license")));

        dog.setDataSource(cursor.getString(cursor.getColumnIndex("dataSource")));
        dog.setProductTime(cursor.getLong(cursor.getColumnIndex("productTime")));
        dog.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        dog.setRssi(cursor.getInt(cursor.getColumnIndex("rssi")));
        dog.setChargeFullLed(cursor.getInt(cursor.getColumnIndex("chargeFullLed")));
        dog.setChargeLed(cursor.getInt(cursor.getColumnIndex("chargeLed")));

        dog.setOnKey(cursor.getInt(cursor.getColumnIndex("onKey")));
        dog.setOnLed(cursor.getInt(cursor.getColumnIndex("onLed")));
        dog.setBleLed(cursor.getInt(cursor.getColumnIndex("bleLed")));
        dog.setSpo2Led(cursor.getInt(cursor.getColumnIndex("spo2Led")));

        dog.setTemp(cursor.getInt(cursor.getColumnIndex("temp")));
        dog.setTemp2(cursor.getInt(cursor.getColumnIndex("temp2")));
        dog.setPr(cursor.getInt(cursor.getColumnIndex("pr")));
        dog.setHr(cursor.getInt(cursor.getColumnIndex("hr")));
        dog.setSpo2(cursor.getInt(cursor.getColumnIndex("spo2")));
        dog.setOffKey(cursor.getInt(cursor.getColumnIndex("offKey")));
        dog.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        dog.setDeviceVersion(cursor.getString(cursor.getColumnIndex("deviceVersion")));

        dog.setErrorCode(cursor.getInt(cursor.getColumnIndex("errorCode")));
        dog.setErrorMsg(cursor.getString(cursor.getColumnIndex("errorMsg")));
        dog.setPhoneInfo(cursor.getString(cursor.getColumnIndex("phoneInfo")));
        dog.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
        return dog;
    }


    public void setActiveAccount(String activeAccount) {
        this.activeAccount = activeAccount;
    }

    public void setBleLed(int bleLed) {
        this.bleLed = bleLed;
    }

    public void setChargeFullLed(int chargeFullLed) {
        this.chargeFullLed = chargeFullLed;
    }

    public void setChargeLed(int chargeLed) {
        this.chargeLed = chargeLed;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    /**
     * 上传标记
     *
     * @param isUpload 1 已上传
     */
    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setOffKey(int offKey) {
        this.offKey = offKey;
    }

    public void setOnKey(int onKey) {
        this.onKey = onKey;
    }

    public void setOnLed(int onLed) {
        this.onLed = onLed;
    }

    public void setPhoneInfo(String phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public void setPr(int pr) {
        this.pr = pr;
    }

    public void setProductTime(long productTime) {
        this.productTime = productTime;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setSpo2Led(int spo2Led) {
        this.spo2Led = spo2Led;
    }


    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setTemp2(int temp2) {
        this.temp2 = temp2;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || ProductX3TestLog.class != o.getClass()) {
            return false;
        }
        ProductX3TestLog sourceLog = (ProductX3TestLog) o;
        // Only deviceId and dataSource decide equality, matching hashCode; test results, account
        // and the upload flag are ignored.
        if (Objects.equals(this.deviceId, sourceLog.deviceId) && Objects.equals(this.dataSource, sourceLog.dataSource)) {
            return true;
        }
        return false;
    }

    public String getActiveAccount() {
        return activeAccount;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("activeAccount", activeAccount);
        values.put("deviceId", deviceId);
        values.put("license", license);


        values.put("dataSource", dataSource);

        values.put("productTime", productTime);
        values.put("updateTime", updateTime);

        values.put("rssi", rssi);
        values.put("chargeFullLed", chargeFullLed);
        values.put("chargeLed", chargeLed);

        values.put("onKey", onKey);
        values.put("onLed", onLed);
        values.put("bleLed", bleLed);
        values.put("spo2Led", spo2Led);

        values.put("temp", temp);
        values.put("temp2", temp2);
        values.put("pr", pr);
        values.put("hr", hr);
        values.put("spo2", spo2);

        values.put("offKey", offKey);

        values.put("errorCode", errorCode);
        values.put("errorMsg", errorMsg);
        values.put("version", version);
        values.put("deviceVersion", deviceVersion);

        values.put("phoneInfo", phoneInfo);
        // isUpload is written from the field, so insertOrUpdate stores whatever flag the object
        // holds, which is 0 for a new object.
        values.put("isUpload", isUpload);

        return values;
    }

    @Override
    public String getTableCreateSql() {
        // Already lists phoneInfo, spo2Led, isUpload and temp2, so a table created here needs none
        // of the ALTER strings; column names must match getContentValues and mapRow.
        String createAppLogSql = "CREATE TABLE IF NOT EXISTS " + " " + getTableName() +
            " ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, activeAccount    TEXT, deviceId    TEXT, license    TEXT, dataSource    TEXT, productTime    INTEGER, updateTime    INTEGER, rssi    INTEGER, chargeFullLed    INTEGER, chargeLed    INTEGER, onKey    INTEGER, onLed    INTEGER, bleLed    INTEGER, spo2Led    INTEGER, temp    INTEGER, temp2    INTEGER, pr    INTEGER, hr    INTEGER, spo2    INTEGER, offKey    INTEGER, version    TEXT, deviceVersion    TEXT, phoneInfo    TEXT, isUpload    INTEGER, errorCode    INTEGER, errorMsg    TEXT)";
        return createAppLogSql;

    }

    @Override
    public String getTableKey() {
        // The key column is deviceId alone, while equals and hashCode also use dataSource.
        return "deviceId";
    }


    @Override
    public String getTableKeyValue() {
        StringBuffer result = new StringBuffer();
        result.append(deviceId);
        // A null deviceId becomes the text null.
        return "" + result;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    public int getBleLed() {
        return bleLed;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(deviceId, dataSource);
    }

    public int getChargeFullLed() {
        return chargeFullLed;
    }

    public int getChargeLed() {
        return chargeLed;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getHr() {
        return hr;
    }

    public String getLicense() {
        return license;
    }

    public int getOffKey() {
        return offKey;
    }

    public int getOnKey() {
        return onKey;
    }


    @Override
    public String toString() {
        // status is not a field; computeStatus recomputes it on every call.
        return "ProductX3TestLogTable{" +
            "activeAccount='" + activeAccount + '\'' +
            ", deviceId='" + deviceId + '\'' +
            ", version='" + version + '\'' +
            ", deviceVersion='" + deviceVersion + '\'' +
            ", license='" + license + '\'' +
            ", dataSource='" + dataSource + '\'' +
            ", updateTime=" + updateTime +
            ", productTime=" + productTime +
            ", rssi=" + rssi +
            ", chargeFullLed=" + chargeFullLed +
            ", chargeLed=" + chargeLed +
            ", onKey=" + onKey +
            ", onLed=" + onLed +
            ", bleLed=" + bleLed +
            ", spo2Led=" + spo2Led +
            ", temp=" + temp +
            ", temp2=" + temp2 +
            ", pr=" + pr +
            ", hr=" + hr +
            ", spo2=" + spo2 +
            ", offKey=" + offKey +
            ", errorCode=" + errorCode +
            ", errorMsg='" + errorMsg + '\'' +
            ", status=" + computeStatus() +
            ", phoneInfo='" + phoneInfo + '\'' +
            ", isUpload=" + isUpload +
            '}';
    }

    public int getOnLed() {
        return onLed;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }

    public int getPr() {
        return pr;
    }

    public long getProductTime() {
        return productTime;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSpo2() {
        return spo2;
    }


    /**
     * Sets every field except isUpload, which stays 0 on the object until setIsUpload is called.
     */
    public ProductX3TestLog(String activeAccount, String deviceId, String version, String deviceVersion,
                            String license, String dataSource, long updateTime, long productTime, int rssi,
                            int chargeFullLed, int chargeLed, int onKey, int onLed, int bleLed,
                            int temp, int temp2, int pr, int hr, int spo2, int offKey, int errorCode,
                            String errorMsg, int spo2Led, String phoneInfo) {
        this.activeAccount = activeAccount;
        this.deviceId = deviceId;
        this.version = version;
        this.deviceVersion = deviceVersion;
        this.license = license;
        this.dataSource = dataSource;
        this.updateTime = updateTime;
        this.productTime = productTime;
        this.rssi = rssi;
        this.chargeFullLed = chargeFullLed;
        this.chargeLed = chargeLed;
        this.onKey = onKey;
        this.onLed = onLed;
        this.bleLed = bleLed;
        this.temp = temp;
        this.temp2 = temp2;
        this.pr = pr;
        this.hr = hr;
        this.spo2 = spo2;
        this.offKey = offKey;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.spo2Led = spo2Led;
        this.phoneInfo = phoneInfo;
    }


    @Override
    public String getTableIndexSql() {
        return null;
    }


}
