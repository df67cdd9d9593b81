package app.device.link;

import java.util.HashMap;

/**
 * Implemented by the app and passed through PrinterManager.init to PrinterDriver.
 */
public interface PrinterCallback {
    boolean isSupported();

    /**
     *
     * @param index 位置
     * @param totalCount 总数
     */
    void onProgress(int index, int totalCount);

    void onInfoReceived(HashMap<String, String> map);
}
