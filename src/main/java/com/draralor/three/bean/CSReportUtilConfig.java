/*
 * Carries report options (language, result type and a result within that type) plus an arbitrary
 * data object. They are set directly or through the nested Builder, whose build copies the four
 * values into a new config.
 */
package com.draralor.three.bean;

public class CSReportUtilConfig {

    int languageType; // 语言类型
    int resultReportType;// 结果类型
    int resultStrType; // 类型之下的结果
    /**
     * data is held as Object, so readers must cast it to whatever type the caller stored.
     */
    Object data;

    public CSReportUtilConfig() {
    }



    public Object getData() {
        return data;
    }

    public int getLanguageType() {
        return languageType;
    }

    public int getResultReportType() {
        return resultReportType;
    }

    public int getResultStrType() {
        return resultStrType;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public void setResultReportType(int resultReportType) {
        this.resultReportType = resultReportType;
    }

    public void setResultStrType(int resultStrType) {
        this.resultStrType = resultStrType;
    }

    /**
     * data is copied by reference, so the config and the builder point to the same object.
     */
    public CSReportUtilConfig(Builder builder) {
        languageType = builder.languageType;
        resultReportType = builder.resultReportType;
        resultStrType = builder.resultStrType;
        data = builder.data;
    }

    public static class Builder {


        int languageType; // 语言类型
        int resultReportType;// 结果类型
        int resultStrType; // 类型之下的结果
        Object data;

        public CSReportUtilConfig build() {
            return new CSReportUtilConfig(this);
        }

        public Builder setData(Object data) {
            this.data = data;
            return this;
        }

        public Builder setLanguageType(int languageType) {
            this.languageType = languageType;
            return this;
        }

        public Builder setResultStrType(int resultStrType) {
            this.resultStrType = resultStrType;
            return this;
        }

        /**
         * This setter is named setResultType but fills resultReportType, the value that
         * getResultReportType returns.
         */
        public Builder setResultType(int resultReportType) {
            this.resultReportType = resultReportType;
            return this;
        }


    }
}
