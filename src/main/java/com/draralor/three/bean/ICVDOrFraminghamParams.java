/*
 * Carries nine inputs as plain values: isMale, age, totalCholesterol, isSmoke, isTreatOrNo, sys,
 * hdl, height and weight. They are usually collected on the nested builder through chained
 * setters, and build copies them into a new params object. The params object also has its own
 * setters for later changes. Any value never set keeps the Java default of false or 0, and nothing
 * checks ranges.
 */
package com.draralor.three.bean;

public class ICVDOrFraminghamParams {

    boolean isMale;

    int age;
    int totalCholesterol;

    /**
     * Unlike isMale, this flag and isTreatOrNo are ints, so any int value passes through
     * unchecked.
     */
    int isSmoke;
    int isTreatOrNo;
    int sys;
    int hdl;
    /**
     * Height and weight are whole numbers here, unlike the float weight in CSUserInfo, so a caller
     * converting from that class has to round or truncate.
     */
    int height;
    int weight;

    /**
     * Copies each builder field once, so later changes to the builder do not reach an object that
     * was already built.
     */
    public ICVDOrFraminghamParams(ICVDOrFraminghamParamsBuilder builder) {
        this.isMale = builder.isMale;
        this.age = builder.age;
        this.totalCholesterol = builder.totalCholesterol;
        this.isSmoke = builder.isSmoke;
        this.isTreatOrNo = builder.isTreatOrNo;
        this.sys = builder.sys;
        this.hdl = builder.hdl;
        this.height = builder.height;
        this.weight = builder.weight;
    }

    /**
     * Gives an object with every value at its default, false or zero, to be filled through the
     * setters.
     */
    public ICVDOrFraminghamParams() {
    }

    public boolean isMale() {
        return isMale;
    }

    public void setMale(boolean male) {
        isMale = male;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getTotalCholesterol() {
        return totalCholesterol;
    }

    public void setTotalCholesterol(int totalCholesterol) {
        this.totalCholesterol = totalCholesterol;
    }

    public int getIsSmoke() {
        return isSmoke;
    }

    public void setIsSmoke(int isSmoke) {
        this.isSmoke = isSmoke;
    }

    public int getIsTreatOrNo() {
        return isTreatOrNo;
    }

    public void setIsTreatOrNo(int isTreatOrNo) {
        this.isTreatOrNo = isTreatOrNo;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getHdl() {
        return hdl;
    }

    public void setHdl(int hdl) {
        this.hdl = hdl;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }


    /**
     * Each setter stores one value and returns this same builder, so calls can be chained in any
     * order. build does not reset the builder, so reusing it gives objects that share earlier
     * values unless those values are set again.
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

        public ICVDOrFraminghamParamsBuilder setIsMale(boolean isMale) {
            this.isMale = isMale;
            return this;
        }

        public ICVDOrFraminghamParamsBuilder setAge(int age) {
            this.age = age;
            return this;
        }

        public ICVDOrFraminghamParamsBuilder setTotalCholesterol(int totalCholesterol) {
            this.totalCholesterol = totalCholesterol;
            return this;
        }

        public ICVDOrFraminghamParamsBuilder setIsSmoke(int isSmoke) {
            this.isSmoke = isSmoke;
            return this;
        }

        public ICVDOrFraminghamParamsBuilder setIsTreatOrNo(int isTreatOrNo) {
            this.isTreatOrNo = isTreatOrNo;
            return this;
        }

        public ICVDOrFraminghamParamsBuilder setSys(int sys) {
            this.sys = sys;
            return this;
        }

        public ICVDOrFraminghamParamsBuilder setHdl(int hdl) {
            this.hdl = hdl;
            return this;
        }

        public ICVDOrFraminghamParamsBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public ICVDOrFraminghamParamsBuilder setWeight(int weight) {
            this.weight = weight;
            return this;
        }


        /**
         * Each call creates a new, separate params object from the builder's values at that
         * moment.
         */
        public ICVDOrFraminghamParams build() {
            return new ICVDOrFraminghamParams(this);
        }


    }
}
