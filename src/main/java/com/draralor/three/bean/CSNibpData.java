/*
 * Immutable pair of blood pressure readings, set once in the constructor.
 */
package com.draralor.three.bean;

/**
 * 血压值: 收缩压 sys and 舒张压 dia in mmHg.
 */
public class CSNibpData {
    private int sys;
    private int dia;

    public CSNibpData(int sys, int dia) {
        this.sys = sys;
        this.dia = dia;
    }

    public int getSys() {
        return sys;
    }

    public int getDia() {
        return dia;
    }
}
