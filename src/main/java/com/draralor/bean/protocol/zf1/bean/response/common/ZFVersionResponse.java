/*
 * Holds the version strings from a device version reply and turns them into combined strings.
 * getFormatVersion joins the raw fields with "@" in a fixed order, adding the seven-field
 * bootloader group only when the bootloader version is non-empty, and the cypress/res pair only
 * when the cypress version is non-empty. getFormatNewVersion() packs the hardware, cypress, res
 * and soft versions into integers joined by ".", and getFormatNewVersion(String) rebuilds the same
 * packed string from a string in the "@" layout, so the two must agree on element positions.
 * getVH66FormatVersion shortens four-part versions to three parts.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

import android.text.TextUtils;

/**
 * 版本信息应答
 */
public class ZFVersionResponse {
    /**
     * Neither this nor mcuType is set by any constructor, printed by toString or used in a
     * formatted string; they change only through their setters.
     */
    private int dataSource;
    private int mcuType;
    private String softVersion;
    /**
     * Element 1 of getFormatVersion's output; getVH66FormatVersion uses it as the board version
     * whenever the cypress version is empty.
     */
    private String version;
    private String hardwareVersion;
    private String bootloaderVersion;
    private String parametricEcgVersion;
    private String parametricSPO2Version;
    private String parametricNoStrapNibpVersion;
    private String parametricTemperatureVersion;
    private String parametricNibpVersion;
    private String parametricCardiovascularVersion;

    /**
     * Only cypressVersion is tested for emptiness by the formatting methods; resVersion is never
     * tested and is written to the "@" string only alongside it.
     */
    private String cypressVersion;
    private String resVersion;

    public ZFVersionResponse() {
    }

    public String getBootloaderVersion() {
        return bootloaderVersion;
    }

    public String getCypressVersion() {
        return cypressVersion;
    }

    public int getDataSource() {
        return dataSource;
    }

    /**
     * Builds "hardware.cypress.res.soft" from the current fields, with each four-part version
     * packed into one integer. A part that is null, has fewer than four dot-separated numbers or
     * holds a non-number becomes 0 instead of throwing, so the result always has four
     * dot-separated values. Parts beyond the fourth are ignored.
     */
    public String getFormatNewVersion() {
        String softVer = getSoftVersion();
        getVersion();
        //硬件版本格式化
        String hardVer = getHardwareVersion();
        StringBuffer buffer = new StringBuffer();
        try {
            String sArray[] = hardVer.split("\\.");
            int hardVerInt = (Integer.valueOf(sArray[0]) << 16) + (Integer.valueOf(sArray[1]) << 8) + (Integer.valueOf(sArray[2]) << 4) + Integer.valueOf(sArray[3]);
            buffer.append(hardVerInt);
        } catch (Exception e) {
            // Every exception is caught here: NullPointerException from a null field,
            // ArrayIndexOutOfBoundsException from fewer than four parts, and NumberFormatException
            // from non-numeric parts all write 0 in place of the value.
            buffer.append("0");
        }

        try {
            //Cypress版本格式化
            String cypVer = getCypressVersion();
            String cypsArray[] = cypVer.split("\\.");
            int cypHardVerInt = (Integer.valueOf(cypsArray[0]) << 16) + (Integer.valueOf(cypsArray[1]) << 8) + (Integer.valueOf(cypsArray[2]) << 4) + Integer.valueOf(cypsArray[3]);
            buffer.append(".").append(cypHardVerInt);
        } catch (Exception e) {
            buffer.append(".0");
        }
        try {
            //Res版本格式化
            String resVer = getResVersion();
            String resArray[] = resVer.split("\\.");
            int resHardVerInt = (Integer.valueOf(resArray[0]) << 16) + (Integer.valueOf(resArray[1]) << 8) + (Integer.valueOf(resArray[2]) << 4) + Integer.valueOf(resArray[3]);
            buffer.append(".").append(resHardVerInt);
        } catch (Exception e) {
            buffer.append(".0");
        }
        try {
            // The soft version is packed last even though it is read first, matching the order
            // that getFormatNewVersion(String) produces.
            String sArray[] = softVer.split("\\.");
            int softVerInt = (Integer.valueOf(sArray[0]) << 16) + (Integer.valueOf(sArray[1]) << 8) + (Integer.valueOf(sArray[2]) << 4) + Integer.valueOf(sArray[3]);
            buffer.append(".").append(softVerInt);
        } catch (Exception e) {
            buffer.append(".0");
        }
        return buffer.toString();
    }

    /**
     * 获取格式化后的版本
     */
    public String getFormatVersion() {
        // Joins soft@version@hardware, then optionally the bootloader group and the cypress/res
        // pair, giving 3, 5, 10 or 12 elements. A null field inside a written group is appended as
        // the text "null". getFormatNewVersion(String) parses this layout, so reordering or adding
        // elements here breaks it.
        String softVer = getSoftVersion();
        String newVer = getVersion();
        String hardVer = getHardwareVersion();
        StringBuffer buffer = new StringBuffer();
        buffer.append(softVer).append("@").append(newVer).append("@").append(hardVer);
        // TextUtils.isEmpty is true for both null and "", so either value skips the seven-element
        // group of bootloader and parametric module versions at elements 3 to 9.
        if (!TextUtils.isEmpty(getBootloaderVersion())) {
            buffer.append("@").append(getBootloaderVersion()).append("@").append(getParametricEcgVersion()).append("@").append(getParametricSPO2Version()).append("@").append(getParametricNoStrapNibpVersion()).append("@").append(getParametricTemperatureVersion()).append("@").append(getParametricNibpVersion()).append("@").append(getParametricCardiovascularVersion());
        }
        // The res version is written only together with a non-empty cypress version. The pair
        // lands at elements 10 and 11, or at 3 and 4 when the bootloader group was skipped.
        if (!TextUtils.isEmpty(getCypressVersion())) {
            buffer.append("@").append(getCypressVersion()).append("@").append(getResVersion());
        }

        return buffer.toString();
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public int getMcuType() {
        return mcuType;
    }

    public String getParametricCardiovascularVersion() {
        return parametricCardiovascularVersion;
    }

    public String getParametricEcgVersion() {
        return parametricEcgVersion;
    }

    public String getParametricNibpVersion() {
        return parametricNibpVersion;
    }

    public String getParametricNoStrapNibpVersion() {
        return parametricNoStrapNibpVersion;
    }

    public String getParametricSPO2Version() {
        return parametricSPO2Version;
    }

    public String getParametricTemperatureVersion() {
        return parametricTemperatureVersion;
    }

    public String getResVersion() {
        return resVersion;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    /**
     * Builds soft@board@hardware, plus the bootloader group when the bootloader version is
     * non-empty, with four-part soft and board versions merged to three parts; cypress and res are
     * never appended as their own elements. Unlike getFormatNewVersion(), errors are not caught: a
     * null soft version, or a null version field when cypress is empty, throws
     * NullPointerException, and a non-numeric third or fourth part throws NumberFormatException.
     */
    public String getVH66FormatVersion() {
        String softVer = getSoftVersion();
        String newVer = getVersion();
        String hardVer = getHardwareVersion();
        StringBuffer buffer = new StringBuffer();
        String strSoftVer;
        String strBoardVer;
        String strs[] = softVer.split("\\.");
        strSoftVer = softVer;
        //四段版本号合并为三段：第三段*16 + 第四段
        if (strs.length >= 4) {
            strSoftVer = strs[0] + "." + strs[1] + "." + (Integer.parseInt(strs[2]) * 16 + Integer.parseInt(strs[3]));
        }

        strBoardVer = newVer;
        // The board version comes from the cypress version when that is non-empty, otherwise from
        // the version field. A non-empty cypress version with fewer than four parts leaves the
        // unmerged version field in place.
        if (!TextUtils.isEmpty(getCypressVersion())) {
            String boardVer = getCypressVersion();
            String strBoard[] = boardVer.split("\\.");
            if (strBoard.length >= 4) {
                strBoardVer = strBoard[0] + "." + strBoard[1] + "." + (Integer.parseInt(strBoard[2]) * 16 + Integer.parseInt(strBoard[3]));
            }
        } else {
            String strBoard[] = strBoardVer.split("\\.");
            if (strBoard.length >= 4) {
                strBoardVer = strBoard[0] + "." + strBoard[1] + "." + (Integer.parseInt(strBoard[2]) * 16 + Integer.parseInt(strBoard[3]));
            }
        }
        // The hardware version is appended as stored, with no merging.
        buffer.append(strSoftVer).append("@").append(strBoardVer).append("@").append(hardVer);

        if (!TextUtils.isEmpty(getBootloaderVersion())) {
            buffer.append("@").append(getBootloaderVersion()).append("@").append(getParametricEcgVersion()).append("@").append(getParametricSPO2Version()).append("@").append(getParametricNoStrapNibpVersion()).append("@").append(getParametricTemperatureVersion()).append("@").append(getParametricNibpVersion()).append("@").append(getParametricCardiovascularVersion());
        }
        return buffer.toString();
    }

    public String getVersion() {
        return version;
    }

    public void setBootloaderVersion(String bootloaderVersion) {
        this.bootloaderVersion = bootloaderVersion;
    }

    public void setCypressVersion(String cypressVersion) {
        this.cypressVersion = cypressVersion;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setMcuType(int mcuType) {
        this.mcuType = mcuType;
    }

    public void setParametricCardiovascularVersion(String parametricCardiovascularVersion) {
        this.parametricCardiovascularVersion = parametricCardiovascularVersion;
    }

    public void setParametricEcgVersion(String parametricEcgVersion) {
        this.parametricEcgVersion = parametricEcgVersion;
    }

    public void setParametricNibpVersion(String parametricNibpVersion) {
        this.parametricNibpVersion = parametricNibpVersion;
    }

    public void setParametricNoStrapNibpVersion(String parametricNoStrapNibpVersion) {
        this.parametricNoStrapNibpVersion = parametricNoStrapNibpVersion;
    }

    public void setParametricSPO2Version(String parametricSPO2Version) {
        this.parametricSPO2Version = parametricSPO2Version;
    }

    public void setParametricTemperatureVersion(String parametricTemperatureVersion) {
        this.parametricTemperatureVersion = parametricTemperatureVersion;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "ZFVersionResponse{" +
                "softVersion='" + softVersion + '\'' +
                ", version='" + version + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", bootloaderVersion='" + bootloaderVersion + '\'' +
                ", parametricEcgVersion='" + parametricEcgVersion + '\'' +
                ", parametricSPO2Version='" + parametricSPO2Version + '\'' +
                ", parametricNoStrapNibpVersion='" + parametricNoStrapNibpVersion + '\'' +
                ", parametricTemperatureVersion='" + parametricTemperatureVersion + '\'' +
                ", parametricNibpVersion='" + parametricNibpVersion + '\'' +
                ", parametricCardiovascularVersion='" + parametricCardiovascularVersion + '\'' +
                ", cypressVersion='" + cypressVersion + '\'' +
                ", resVersion='" + resVersion + '\'' +
                '}';
    }

    /**
     * Leaves every other field null and both ints 0, so getFormatVersion and getVH66FormatVersion
     * write only three elements.
     */
    public ZFVersionResponse(String softVersion, String version, String hardwareVersion) {

        this.softVersion = softVersion;
        this.version = version;
        this.hardwareVersion = hardwareVersion;
    }

    /**
     * Sets everything except cypress and res, so getFormatVersion yields 10 elements when the
     * bootloader version is non-empty.
     */
    public ZFVersionResponse(String softVersion, String version, String hardwareVersion, String bootloaderVersion, String parametricEcgVersion, String parametricSPO2Version, String parametricNoStrapNibpVersion, String parametricTemperatureVersion, String parametricNibpVersion, String parametricCardiovascularVersion) {
        this.softVersion = softVersion;
        this.version = version;
        this.hardwareVersion = hardwareVersion;
        this.bootloaderVersion = bootloaderVersion;
        this.parametricEcgVersion = parametricEcgVersion;
        this.parametricSPO2Version = parametricSPO2Version;
        this.parametricNoStrapNibpVersion = parametricNoStrapNibpVersion;
        this.parametricTemperatureVersion = parametricTemperatureVersion;
        this.parametricNibpVersion = parametricNibpVersion;
        this.parametricCardiovascularVersion = parametricCardiovascularVersion;
    }

    /**
     * Sets all twelve version strings; dataSource and mcuType still stay 0.
     */
    public ZFVersionResponse(String softVersion, String version, String hardwareVersion, String bootloaderVersion, String parametricEcgVersion, String parametricSPO2Version, String parametricNoStrapNibpVersion, String parametricTemperatureVersion, String parametricNibpVersion, String parametricCardiovascularVersion, String cypressVersion, String resVersion) {
        this.softVersion = softVersion;
        this.version = version;
        this.hardwareVersion = hardwareVersion;
        this.bootloaderVersion = bootloaderVersion;
        this.parametricEcgVersion = parametricEcgVersion;
        this.parametricSPO2Version = parametricSPO2Version;
        this.parametricNoStrapNibpVersion = parametricNoStrapNibpVersion;
        this.parametricTemperatureVersion = parametricTemperatureVersion;
        this.parametricNibpVersion = parametricNibpVersion;
        this.parametricCardiovascularVersion = parametricCardiovascularVersion;
        this.cypressVersion = cypressVersion;
        this.resVersion = resVersion;
    }

    /**
     * 格式化以"@"分隔保存的版本字符串
     */
    public String getFormatNewVersion(String version) {
        // Expects the layout from getFormatVersion: index 0 is soft, 2 is hardware, cypress and res
        // are at 10 and 11, or at 3 and 4 without the bootloader group. Output uses the same
        // hardware.cypress.res.soft order and packing
        // as getFormatNewVersion(). A missing or malformed index yields 0 for that part. Input
        // without "@" is returned unchanged, and null input throws NullPointerException.
        if (version.contains("@")) {
            // split drops trailing empty strings, so a string ending in empty elements yields
            // fewer entries, and the later indexes fall back to 0.
            String[] sNewArray = version.split("@");
            // Fewer than 10 elements means the bootloader group is absent. A 5-element string
            // reads cypress and res at 3 and 4, while a 10-element string (bootloader group, no
            // cypress) reads past its end and gets 0 for both.
            int cypIndex = sNewArray.length < 10 ? 3 : 10;
            StringBuffer buffer = new StringBuffer();
            try {
                String sArray[] = sNewArray[2].split("\\.");
                int hardVerInt = (Integer.valueOf(sArray[0]) << 16) + (Integer.valueOf(sArray[1]) << 8) + (Integer.valueOf(sArray[2]) << 4) + Integer.valueOf(sArray[3]);
                buffer.append(hardVerInt);
            } catch (Exception e) {
                buffer.append("0");
            }

            try {
                //Cypress版本格式化
                String cypsArray[] = sNewArray[cypIndex].split("\\.");
                int cypHardVerInt = (Integer.valueOf(cypsArray[0]) << 16) + (Integer.valueOf(cypsArray[1]) << 8) + (Integer.valueOf(cypsArray[2]) << 4) + Integer.valueOf(cypsArray[3]);
                buffer.append(".").append(cypHardVerInt);
            } catch (Exception e) {
                buffer.append(".0");
            }
            try {
                //Res版本格式化
                String resArray[] = sNewArray[cypIndex + 1].split("\\.");
                int resHardVerInt = (Integer.valueOf(resArray[0]) << 16) + (Integer.valueOf(resArray[1]) << 8) + (Integer.valueOf(resArray[2]) << 4) + Integer.valueOf(resArray[3]);
                buffer.append(".").append(resHardVerInt);
            } catch (Exception e) {
                buffer.append(".0");
            }
            try {
                String sArray[] = sNewArray[0].split("\\.");
                int softVerInt = (Integer.valueOf(sArray[0]) << 16) + (Integer.valueOf(sArray[1]) << 8) + (Integer.valueOf(sArray[2]) << 4) + Integer.valueOf(sArray[3]);
                buffer.append(".").append(softVerInt);
            } catch (Exception e) {
                buffer.append(".0");
            }

            version = buffer.toString();
        }

        return version;
    }

}
