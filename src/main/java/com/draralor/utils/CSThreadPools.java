/*
 * Runs Runnables on one cached thread pool, created on first use, and returns their Futures;
 * clear() shuts the pool down so the next execute starts a fresh one.
 */
package com.draralor.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CSThreadPools {

    private static ExecutorService mExecutorService       = null;

    public static Future<?> execute(Runnable runnable){

        Future<?> future = null;
        if(mExecutorService == null){
            mExecutorService = Executors.newCachedThreadPool();
        }

        future =  mExecutorService.submit(runnable);

        return future;
    }

    public static void clear(){
        if(mExecutorService != null){
            // shutdownNow interrupts running tasks and drops the ones still waiting.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
    }

}
