/*
 * Groups the values named in its field comments: sex, age, total cholesterol, smoking,
 * hypertension treatment, systolic pressure, HDL, height and weight. They are filled either
 * through the setters or through the nested builder. The builder's chained setters collect values,
 * and its build copies them into a new instance. Every field is a primitive, so anything not set
 * stays 0 or false, and no method checks ranges.
 */
package com.draralor.three.bean;

public class CSICVDOrFraminghamParams {

    boolean isMale;  // 性别(true:男;false:女)
    int age;     // 年龄
    int totalCholesterol;// 总胆固醇
    /**
     * isSmoke and isTreatOrNo are ints rather than booleans, and the class does not fix which
     * values mean yes or no.
     */
    int isSmoke;  // 是否吸烟
    int isTreatOrNo; // 高血压治疗
    int sys; // 收缩压
    int hdl;   // 高密度脂
    int height;
    int weight;

    /**
     * Leaves all fields at 0 or false. A false isMale means female, per the builder's setIsMale
     * doc.
     */
    public CSICVDOrFraminghamParams() {
    }



    public int getAge() {
        return age;
    }

    public int getHdl() {
        return hdl;
    }

    public int getHeight() {
        return height;
    }

    public int getIsSmoke() {
        return isSmoke;
    }

    public int getIsTreatOrNo() {
        return isTreatOrNo;
    }

    public int getSys() {
        return sys;
    }

    public int getTotalCholesterol() {
        return totalCholesterol;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isMale() {
        return isMale;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setHdl(int hdl) {
        this.hdl = hdl;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIsSmoke(int isSmoke) {
        this.isSmoke = isSmoke;
    }

    public void setIsTreatOrNo(int isTreatOrNo) {
        this.isTreatOrNo = isTreatOrNo;
    }

    public void setMale(boolean male) {
        isMale = male;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public void setTotalCholesterol(int totalCholesterol) {
        this.totalCholesterol = totalCholesterol;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Copies each of the nine builder fields by value. Because all of them are primitives,
     * changing the builder afterwards does not alter the built object.
     */
    public CSICVDOrFraminghamParams(ICVDOrFraminghamParamsBuilder builder) {
        isMale = builder.isMale;
        age = builder.age;
        totalCholesterol = builder.totalCholesterol;
        isSmoke = builder.isSmoke;
        isTreatOrNo = builder.isTreatOrNo;
        sys = builder.sys;
        hdl = builder.hdl;
        height = builder.height;
        weight = builder.weight;
    }

    /**
     * Each setter returns this builder so calls chain, for example new
     * ICVDOrFraminghamParamsBuilder().setIsMale(true).setAge(50).build(). Fields that are never
     * set keep 0 or false in the result.
     */
    public static class ICVDOrFraminghamParamsBuilder {

        boolean isMale;
        int age;
        int totalCholesterol;
        int isSmoke;
        int isTreatOrNo;
        int sys;
        int hdl;
        int height;
        int weight;

        /**
         * 设置用户性别
         *
         * @param isMale false 代表女
         */
        public ICVDOrFraminghamParamsBuilder setIsMale(boolean isMale) {
            this.isMale = isMale;
            return this;
        }

        /**
         * 设置用户年龄
         */
        public ICVDOrFraminghamParamsBuilder setAge(int age) {
            this.age = age;
            return this;
        }

        /**
         * 设置总胆固醇
         */
        public ICVDOrFraminghamParamsBuilder setTotalCholesterol(int totalCholesterol) {
            this.totalCholesterol = totalCholesterol;
            return this;
        }

        /**
         * 设置是否吸烟
         */
        public ICVDOrFraminghamParamsBuilder setIsSmoke(int isSmoke) {
            this.isSmoke = isSmoke;
            return this;
        }

        /**
         * 设置是否高压血压治疗
         */
        public ICVDOrFraminghamParamsBuilder setIsTreatOrNo(int isTreatOrNo) {
            this.isTreatOrNo = isTreatOrNo;
            return this;
        }

        /**
         * 设置收缩压
         */
        public ICVDOrFraminghamParamsBuilder setSys(int sys) {
            this.sys = sys;
            return this;
        }

        /**
         * 设置高密度脂蛋白
         */
        public ICVDOrFraminghamParamsBuilder setHdl(int hdl) {
            this.hdl = hdl;
            return this;
        }

        /**
         * 设置身高
         */
        public ICVDOrFraminghamParamsBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * 设置体重
         */
        public ICVDOrFraminghamParamsBuilder setWeight(int weight) {
            this.weight = weight;
            return this;
        }

        /**
         * Each call makes a fresh instance, so one builder can produce several params objects,
         * each holding the builder's values at that moment.
         */
        public CSICVDOrFraminghamParams build() {
            return new CSICVDOrFraminghamParams(this);
        }

    }
}
