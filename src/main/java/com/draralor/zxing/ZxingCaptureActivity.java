/*
 * Runs a camera scan loop that decodes one preview frame at a time until a barcode is read. Frames
 * are requested from the main thread and decoded on a background HandlerThread that onResume
 * creates. Each outcome is posted back to resultHandler, which either handles the text or asks for
 * the next frame while decoding is true. The camera opens only once the permission is granted and
 * the preview surface exists, whichever happens last. onPause tears down both the camera and the
 * decode thread, and onResume rebuilds them.
 */
package com.draralor.zxing;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.draralor.R;
import com.draralor.base.BaseTitleActivity;
import com.draralor.utils.CSLOG;
import com.draralor.zxing.camera.CameraManager;
import com.draralor.zxing.view.ViewfinderCallback;
import com.draralor.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫: camera preview with the viewfinder; preview frames are decoded with zxing until a code
 * is found. The text is set as the result (extra "result", RESULT_OK) for a caller that started
 * the scan for a result; the Health menu starts it plainly, so the screen itself then opens an
 * http(s) link in the browser or shows any other text.
 */
public class ZxingCaptureActivity extends BaseTitleActivity implements SurfaceHolder.Callback {

    private static final String TAG = ZxingCaptureActivity.class.getSimpleName();

    public static final String EXTRA_RESULT = "result";

    /**
     * onRequestPermissionsResult matches this code and ignores results for any other request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0x101;
    private static final int MSG_DECODE = 1;
    private static final int MSG_DECODE_SUCCEEDED = 2;
    private static final int MSG_DECODE_FAILED = 3;

    private SurfaceView mPreviewView;
    private ViewfinderView mViewfinderView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; it tells onResume whether to open the
     * camera now or wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * True while frames should keep being requested; it is cleared on success and in onPause, so a
     * late failure message starts no new frame.
     */
    private boolean decoding;

    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Handler resultHandler;
    /**
     * Used only on the decode thread; the hints set in initView stay in it across frames.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_zxing_capture);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.scan_code_title);
        // Hands the application to the CameraManager singleton before any camera call, because its
        // configure step reads display metrics through that context.
        CameraManager.init(getApplication());
        mPreviewView = (SurfaceView) findViewById(R.id.preview_view);
        mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<>();
        // Only these three formats are tried on each frame.
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.EAN_13);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // zxing reports possible result points to this callback while it decodes; the callback is
        // built on the viewfinder view.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderCallback(mViewfinderView));
        multiFormatReader.setHints(hints);

        // Runs on the main looper, so handleDecode can touch views and start activities.
        resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE_SUCCEEDED) {
                    decoding = false;
                    handleDecode((Result) msg.obj);
                } else if (msg.what == MSG_DECODE_FAILED) {
                    // 未识别到，继续取下一帧
                    if (decoding) {
                        CameraManager.getInstance().requestPreviewFrame(decodeHandler, MSG_DECODE);
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread is made on every resume, because onPause quits the previous one.
        decodeThread = new HandlerThread("zxing-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            // Camera setup then waits for onRequestPermissionsResult.
            return;
        }
        SurfaceHolder holder = mPreviewView.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // With no surface yet, surfaceCreated will call initCamera later.
            holder.addCallback(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SurfaceHolder holder = mPreviewView.getHolder();
            if (hasSurface) {
                initCamera(holder);
            } else {
                holder.addCallback(this);
            }
        } else {
            // A refused permission, or an empty grantResults from a cancelled request, closes the
            // screen.
            showMsg(R.string.camera_permisiion);
            finish();
        }
    }

    private void initCamera(SurfaceHolder holder) {
        // Guards against opening twice when both the resume path and surfaceCreated reach this
        // method.
        if (CameraManager.getInstance().isOpen()) {
            return;
        }
        try {
            CameraManager.getInstance().openDriver(holder);
            CameraManager.getInstance().startPreview();
            mViewfinderView.invalidate();
            // decoding must be true before the first frame is requested, or that frame's failure
            // reply would not ask for another.
            decoding = true;
            CameraManager.getInstance().requestPreviewFrame(decodeHandler, MSG_DECODE);
        } catch (IOException | RuntimeException e) {
            CSLOG.e(TAG, "open camera failed: " + e);
            showMsg(R.string.camera_permisiion);
            finish();
        }
    }

    /**
     * Runs on the decode thread.
     */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        // This is null while the framing rect cannot be computed; that counts as a failed frame,
        // and another frame is requested.
        PlanarYUVLuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data, width, height);
        if (source != null) {
            try {
                rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // 本帧未识别
            } finally {
                // The reader is reset after every frame, whether it decoded or threw.
                multiFormatReader.reset();
            }
        }
        if (rawResult != null) {
            // Results go back to the main thread through resultHandler instead of being handled
            // here.
            resultHandler.obtainMessage(MSG_DECODE_SUCCEEDED, rawResult).sendToTarget();
        } else {
            resultHandler.obtainMessage(MSG_DECODE_FAILED).sendToTarget();
        }
    }

    private void handleDecode(Result rawResult) {
        // Stopping the preview first also clears the one-shot callback, so no further frame
        // arrives.
        CameraManager.getInstance().stopPreview();
        final String text = rawResult.getText();
        CSLOG.i(TAG, "scan result: " + text);
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, text);
        // The result is set before the branches, so a caller waiting for it gets it even though
        // the screen finishes at once.
        setResult(RESULT_OK, data);
        // Non-null only when the screen was started for a result.
        if (getCallingActivity() != null) {
            finish();
            return;
        }
        if (!TextUtils.isEmpty(text) && (text.startsWith("http://") || text.startsWith("https://"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
            // If no app can open the link, nothing is started, but the screen still finishes.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.scan_code_title)
                .setMessage(text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onPause() {
        // Order matters: stop the loop, drop pending results so handleDecode cannot run after the
        // pause, release the camera, then quit the decode thread.
        decoding = false;
        resultHandler.removeCallbacksAndMessages(null);
        CameraManager.getInstance().closeDriver();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        // Removes the listener that onResume added while the surface was missing, so a later
        // surfaceCreated cannot open the camera on a paused screen.
        if (!hasSurface) {
            mPreviewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation after a destroy opens the camera.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then registers the callback and waits for a new surface.
        hasSurface = false;
    }
}
