/*
 * Declares measurement control. Start and restart report through a CSMeasureListener, while stop,
 * pause and calibrate report through a CSBaseListener. Calibrate takes a CSCalibrateInfo, and
 * every other call takes a measurement config.
 */
package com.draralor.measure;

import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;

public interface MeasureOperator {


    void startMeasure(CSBaseMeasureConfig config, CSMeasureListener listener);

    void stopMeasure(CSBaseMeasureConfig config, CSBaseListener listener);

    void pauseMeasure(CSBaseMeasureConfig config, CSBaseListener listener);

    void restartMeasure(CSBaseMeasureConfig config, CSMeasureListener listener);

    void calibrate(CSCalibrateInfo calibrateInfo, CSBaseListener listener);
}
