package com.draralor.three.sdk;

import com.draralor.measure.MeasureOperator;
import com.draralor.measure.calibrate.MeasureController;
import com.draralor.measure.calibrate2.MeasureCalibrator;
import com.draralor.heartrate.MeasureManager;
import com.draralor.temp.sync.TemperatureSyncManager;

public class DraraLorMeasureManager {
    public static MeasureOperator getMeasureHelper(int statusCode) {
        switch (statusCode) {
            case 416:
                return MeasureManager.getInstance();

            case 421:
            case 422:
            case 426:
            case 436:
            case 437:
            case 444:
            case 452:
            case 466:
            case 469:
            case 474:
            case 476:
            case 481:
            case 485:
            case 487:
            case 488:
            case 489:
            case 490:
            case 492:
            case 668:
                MeasureController.getInstance().setMode(1);
                return MeasureController.getInstance();

            case 484:
                MeasureController.getInstance().setMode(2);
                return MeasureController.getInstance();

            case 435:
            case 450:
            case 453:
            case 454:
            case 463:
            case 464:
            case 465:
            case 467:
            case 471:
            case 486:
                return MeasureCalibrator.getInstance();

            case 457:
            case 459:
                return com.draralor.measure.server.MeasureManager.getInstance();

            case 20000:
                TemperatureSyncManager.getInstance().setSyncMode(2);
                return TemperatureSyncManager.getInstance();

        }

        return null;
    }

}
