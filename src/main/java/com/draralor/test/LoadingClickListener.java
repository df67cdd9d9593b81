/*
 * Click handler that stops measuring, shows a waiting indicator, then schedules a MeasureStopTask
 * carrying this listener for one second later.
 */
package com.draralor.test;

import android.view.View;

//显示等待框并延迟执行后续任务
class LoadingClickListener implements View.OnClickListener {
    final  int index;
    final ProductRingTestActivity activity;

    LoadingClickListener(ProductRingTestActivity activity,int index){
        this.activity=activity;
        this.index=index;
    }
    @Override
    public void onClick(View view) {
        //停止测试
        activity.stopMeasuring(0);
        activity.showLoading("\u7b49\u5f85\u4e2d");
        //延迟1秒执行
        activity.getWindow().getDecorView().postDelayed(new MeasureStopTask(this),1000L);
    }
}
