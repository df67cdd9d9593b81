// Stand-in for jsbridge's com.github.lzyzsd.jsbridge.CallBackFunction: receives the answer of the
// other side (page or native) of a bridge call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
