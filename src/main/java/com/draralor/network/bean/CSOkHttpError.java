/*
 * An exception that carries a numeric error type and an optional payload for network failures. The
 * constructor that wraps another exception classifies its cause into a code in initType: 1001
 * unknown host, 1009 socket timeout, 1006 fastjson parse failure, 1002 other I/O, 1010 a nested
 * CSOkHttpError, 1007 any other Exception. The other constructors take the code directly or leave
 * it at 0. getStringResIdByErrorType turns a code back into display text from the app's string
 * resources, so codes chosen here and codes shown to users must stay in step.
 */
package com.draralor.network.bean;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.draralor.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class CSOkHttpError extends Exception {

    /**
     * Stays 0 with the no-arg or message-only constructors, and also when the wrapped cause is a
     * Throwable that is not an Exception (for example an Error), because no branch in initType
     * matches it.
     */
    public int errorType;

    /**
     * Optional payload for the error; null unless given to the three-argument constructor or set
     * later through setData.
     */
    private Object data;

    public CSOkHttpError() {
        super();
    }

    /**
     * Keeps e as the cause and derives errorType from it; if e is null, getCause returns null and
     * errorType stays 0.
     */
    public CSOkHttpError(Exception e) {
        super(e);
        initType();
    }


    public CSOkHttpError(String message) {
        super(message);

    }

    /**
     * Goes through the message constructor, so there is no cause and no classification; the given
     * type is stored exactly as passed.
     */
    public CSOkHttpError(int type, String msg, Object data) {
        this(msg);
        this.errorType = type;
        this.data = data;
    }

    public CSOkHttpError(int type, String msg) {
        this(msg);
        this.errorType = type;
        this.data = null;
    }

    /**
     * Any code not listed, including 0 and 1007, falls back to the unknown-error text, and 1001
     * and 1003 share one resource; for example type 1009 returns the net_error_time_out string.
     * The context must not be null, because its resources are read.
     */
    public static String getStringResIdByErrorType(Context context, int type) {
        int ResId = R.string.net_error_unknow;
        if (type == 1001) {
            ResId = R.string.net_error_host_illegal;
        } else if (type == 1009) {
            ResId = R.string.net_error_time_out;
        } else if (type == 1008) {
            ResId = R.string.net_error_pack;
        } else if (type == 1006) {
            ResId = R.string.net_error_parser;
        } else if (type == 1004) {
            ResId = R.string.net_error_500;
        } else if (type == 1005) {
            ResId = R.string.net_error_not_200;
        } else if (type == 1003) {
            ResId = R.string.net_error_host_illegal;
        } else if (type == 1010) {
            // 1010 keeps the unknown-error text
        } else if (type == 1002) {
            ResId = R.string.net_error;
        }
        return context.getResources().getString(ResId);
    }

    private void initType() {
        Throwable throwable = getCause();
        if (throwable == null) {
            return;
        }
        // UnknownHostException and SocketTimeoutException are IOExceptions, so they must be tested
        // before the IOException branch or both would end up as 1002.
        if (throwable instanceof UnknownHostException) {
            errorType = 1001;
        } else if (throwable instanceof SocketTimeoutException) {
            errorType = 1009;
        } else if (throwable instanceof JSONException) {
            errorType = 1006;
        } else if (throwable instanceof IOException) {
            errorType = 1002;
        } else if (throwable instanceof CSOkHttpError) {
            errorType = 1010;
        } else if (throwable instanceof Exception) {
            errorType = 1007;
        }

    }

    public Object getData() {
        return data;
    }

    public int getType() {
        return errorType;
    }


    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "OkHttpError{" +
                "errorType=" + errorType +
                "message=" + getMessage() +
                ", data=" + data +
                '}';
    }
}
