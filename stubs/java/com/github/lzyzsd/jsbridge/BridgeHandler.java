// Stand-in for jsbridge's com.github.lzyzsd.jsbridge.BridgeHandler (lzyzsd/JsBridge 1.0.4, not
// served by Maven Central): a native handler that the page calls by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
