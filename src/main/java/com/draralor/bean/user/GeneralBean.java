/*
 * Holds three int values, exercise, highfatdiet and highsalt, each read and written through plain
 * accessors with no checks; a field never set reads as 0.
 */
package com.draralor.bean.user;

public class GeneralBean {

    int exercise;
    int highfatdiet;
    int highsalt;

    public int getExercise() {
        return this.exercise;
    }

    public int getHighfatdiet() {
        return this.highfatdiet;
    }

    public int getHighsalt() {
        return this.highsalt;
    }

    public void setExercise(int exercise) {
        this.exercise = exercise;
    }

    public void setHighfatdiet(int highfatdiet) {
        this.highfatdiet = highfatdiet;
    }

    public void setHighsalt(int highsalt) {
        this.highsalt = highsalt;
    }
}
