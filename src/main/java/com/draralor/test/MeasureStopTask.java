/*
 * Resumes measuring after a loading prompt: it hides the loading view, sets step 8 when the
 * listener's index is 1 and step 9 otherwise. It then starts a measurement whose results get
 * recorded.
 */
package com.draralor.test;

class MeasureStopTask implements Runnable {
    final LoadingClickListener listener;

    MeasureStopTask(LoadingClickListener loadingClickListener) {
        listener = loadingClickListener;
    }

    @Override
    public void run() {
        listener.activity.hideLoading();
        if (1 == listener.index) {
            listener.activity.testStep = 8;
            listener.activity.updateUiForStep(8);
            listener.activity.startMeasure(false);
        } else {
            listener.activity.testStep = 9;
            listener.activity.updateUiForStep(8);
            listener.activity.startMeasure(false);
        }

    }
}
