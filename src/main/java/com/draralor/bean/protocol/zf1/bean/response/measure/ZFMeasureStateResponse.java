/*
 * Wraps a single int measurement state that is set by the constructor or setter and printed by
 * toString; with the no-argument constructor the state is 0 until setMeasureState is called.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

/**
 * 测量状态返回
 *
 */

public class ZFMeasureStateResponse {

    public ZFMeasureStateResponse() {
    }

    public int getMeasureState() {
        return measureState;
    }

    public void setMeasureState(int measureState) {
        this.measureState = measureState;
    }

    private int measureState;

    @Override
    public String toString() {
        return "ZFMeasureStateReponse{" +
                "measureState=" + measureState +
                '}';
    }

    public ZFMeasureStateResponse(int measureState){
        this.measureState = measureState;
    }
}
