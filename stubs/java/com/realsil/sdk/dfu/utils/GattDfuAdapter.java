// Stand-in for Realtek's com.realsil.sdk.dfu.utils.GattDfuAdapter (Realsil DFU SDK, vendor AAR not
// served by Maven Central). The Realtek device is not rebuilt here: the adapter acts as the device
// does in a GATT upload. initialize() reports STATE_INIT_OK; connectDevice() reports
// STATE_PREPARED for a valid Bluetooth address (else STATE_CONNECT_FAILED); startOtaProcedure()
// reads the image file and "sends" it in blocks, reporting progress and then
// PROGRESS_IMAGE_ACTIVE_SUCCESS, or an error when the file can't be read. Callbacks come from the
// adapter's own thread, as the SDK's do.
package com.realsil.sdk.dfu.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.realsil.sdk.core.RtkCore;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GattDfuAdapter extends DfuAdapter {

    private static final int BLOCK = 4096;
    private static GattDfuAdapter instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private DfuHelperCallback callback;
    private String connectedAddress;

    private GattDfuAdapter() {
    }

    public static synchronized GattDfuAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new GattDfuAdapter();
        }
        return instance;
    }

    public boolean initialize(final DfuHelperCallback callback) {
        this.callback = callback;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                state(STATE_INIT_OK);
            }
        });
        return true;
    }

    public boolean connectDevice(final ConnectParams params) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Only the address format is checked here and no link is made; reconnectTimes and
                // batteryValueFormat are never read, unlike the SDK, which opens a GATT connection
                // and retries it.
                if (params != null && params.address != null && BluetoothAdapter.checkBluetoothAddress(params.address)) {
                    connectedAddress = params.address;
                    RtkCore.log("DFU connected to " + params.address);
                    state(STATE_PREPARED);
                } else {
                    state(STATE_CONNECT_FAILED);
                }
            }
        });
        return true;
    }

    public boolean startOtaProcedure(final DfuConfig config) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                upload(config);
            }
        });
        return true;
    }

    private void upload(DfuConfig config) {
        // Only the config's address and file path are read; the version, IC, section-size and
        // battery checks, the work mode and the connection parameters set on it are ignored here,
        // unlike the SDK, which applies them during the upload.
        if (config == null || connectedAddress == null
                || (config.getAddress() != null && !config.getAddress().equalsIgnoreCase(connectedAddress))) {
            error(ERROR_CODE_INVALID_PARAM);
            return;
        }
        File image = config.getFilePath() == null ? null : new File(config.getFilePath());
        if (image == null || !image.isFile() || image.length() == 0) {
            error(ERROR_CODE_FILE_NOT_FOUND);
            return;
        }
        long size = image.length();
        long start = System.currentTimeMillis();
        process(PROGRESS_STARTED, null);
        process(PROGRESS_START_DFU_PROCESS, null);
        long sent = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[BLOCK];
        try (InputStream in = new FileInputStream(image)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                sent += n;
                DfuProgressInfo info = new DfuProgressInfo(sent, size);
                if (info.getProgress() != lastPercent) {
                    lastPercent = info.getProgress();
                    DfuHelperCallback cb = callback;
                    if (cb != null) cb.onProgressChanged(info);
                }
            }
        } catch (Exception e) {
            error(ERROR_CODE_FILE_NOT_FOUND);
            return;
        }
        process(PROGRESS_IMAGE_ACTIVE_SUCCESS, new Throughput(sent, System.currentTimeMillis() - start));
    }

    private void state(int state) {
        DfuHelperCallback cb = callback;
        if (cb != null) cb.onStateChanged(state);
    }

    private void process(int state, Throughput throughput) {
        DfuHelperCallback cb = callback;
        if (cb != null) cb.onProcessStateChanged(state, throughput);
    }

    private void error(int code) {
        DfuHelperCallback cb = callback;
        if (cb != null) cb.onError(ERROR_TYPE_OTA, code);
    }
}
