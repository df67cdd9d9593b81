// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): declares only the
// scan callbacks this app implements.
package com.yc.utesdk.scan;

import java.util.List;

public interface UteScanCallback {
    /** One device found during the scan. */
    void onScanning(UteScanDevice scanDevice);

    /** The scan window has closed; every device found in it. */
    void onScanComplete(List<UteScanDevice> scanDevices);
}
