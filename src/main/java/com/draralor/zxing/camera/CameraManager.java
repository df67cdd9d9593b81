/*
 * Owns one shared camera for the scanner: it opens the camera, sets the preview size and focus
 * mode, starts and stops the preview, and hands out single frames on request. It works out the
 * scan window twice, once in screen pixels and once in portrait preview pixels. It then uses the
 * preview version to rotate and crop each frame for zxing. The synchronized methods share the
 * camera, the previewing flag and the cached rects. init must run before openDriver, because
 * configure reads display metrics through the stored context. configure and closeDriver clear the
 * cached rects so they are worked out again for the current resolution.
 */
package com.draralor.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码相机管理: opens the back camera in portrait, runs the preview on a SurfaceHolder, hands
 * single preview frames to the decoder and knows the framing rect (the square scan window drawn by
 * ViewfinderView) in screen and in preview coordinates.
 */
public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    /**
     * Lower bound, in pixels, for the side of the scan square.
     */
    private static final int MIN_FRAME_SIZE = 240;
    /**
     * findBestPreviewSize skips any preview size with more pixels than this.
     */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    /**
     * Created lazily by init or getInstance and kept for the life of the process.
     */
    private static CameraManager cameraManager;

    private Context context;
    private Camera camera;
    private Point screenResolution;
    /**
     * Camera preview size as the sensor delivers it (landscape: x is the long side).
     */
    private Point cameraResolution;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean previewing;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity.
        cameraManager.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CameraManager getInstance() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        return cameraManager;
    }

    private CameraManager() {
    }

    public boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the back camera and shows its preview on the holder, rotated to portrait.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            try {
                // Camera.open() returns the first back-facing camera, or null when there is none.
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("open camera failed", e);
            }
            if (camera == null) {
                throw new IOException("no back camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // This rotates only what is shown on screen; the frame bytes stay landscape, which is why
        // buildLuminanceSource rotates them.
        camera.setDisplayOrientation(90);
        configure();
    }

    private void configure() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen size in pixels as currently oriented; both framing rects are scaled from it.
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        Camera.Parameters parameters = camera.getParameters();
        cameraResolution = findBestPreviewSize(parameters, screenResolution);
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        try {
            // If the camera rejects the values, the rejection is logged and setup continues.
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "camera rejected parameters: " + e);
        }
        // Cleared so the next getFramingRect call works both rects out again for the new
        // resolution.
        framingRect = null;
        framingRectInPreview = null;
    }

    /**
     * The supported preview size whose aspect ratio is closest to the (landscape) screen's, the
     * larger one on a tie, at most MAX_PREVIEW_PIXELS.
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
        // Divides the long side by the short side, so orientation does not matter; e.g. a
        // 1080x2340 screen gives about 2.167.
        float screenRatio = (float) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int pixels = size.width * size.height;
                // Sizes below 320x240 or above MAX_PREVIEW_PIXELS are never picked.
                if (pixels > MAX_PREVIEW_PIXELS || pixels < 320 * 240) {
                    continue;
                }
                float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
                float diff = Math.abs(ratio - screenRatio);
                // A size wins if its ratio is more than 0.01 closer, or if it is within 0.01 of
                // the best and has more pixels. For the example screen, 1920x1080 and 1280x720
                // both differ by about 0.389, so 1920x1080 is kept.
                if (best == null || diff < bestDiff - 0.01f
                        || (Math.abs(diff - bestDiff) <= 0.01f && pixels > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        // When no size falls in range, the camera's current preview size is used.
        if (best == null) {
            Camera.Size current = parameters.getPreviewSize();
            return new Point(current.width, current.height);
        }
        return new Point(best.width, best.height);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Stopping first detaches the frame callback before the camera is released.
            stopPreview();
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot request, so no frame is delivered after the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Delivers the next preview frame to handler as message what, with arg1 = width, arg2 =
     * height of the frame (landscape, as the sensor gives it) and obj = the NV21 bytes.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // One-shot means exactly one frame per request, so the caller must ask again for each
            // following frame.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    if (handler != null && cameraResolution != null && data != null) {
                        // The dimensions come from cameraResolution, the configured preview size,
                        // not from the data itself.
                        handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * The scan window in screen coordinates: a centred square of 5/8 of the screen width, shifted
     * a little above centre. Null until the camera was opened.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null || screenResolution == null) {
                return null;
            }
            // E.g. a 1080x2340 screen gives a side of 675; the side is capped by the shorter
            // screen side and raised to at least 240.
            int width = screenResolution.x * 5 / 8;
            width = Math.max(MIN_FRAME_SIZE, Math.min(width, Math.min(screenResolution.x, screenResolution.y)));
            int left = (screenResolution.x - width) / 2;
            // A third of the leftover height goes above the square and two thirds below, so it
            // sits above centre; for the example, left is 202 and top is 555, giving a rect from
            // 202,555 to 877,1230.
            int top = (screenResolution.y - width) / 3;
            framingRect = new Rect(left, top, left + width, top + width);
        }
        return framingRect;
    }

    /**
     * The scan window in the coordinates of the portrait (rotated) preview frame.
     */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect frame = getFramingRect();
            if (frame == null || cameraResolution == null) {
                return null;
            }
            // Rotated to portrait, the preview is cameraResolution.y wide and .x high.
            int previewWidth = cameraResolution.y;
            int previewHeight = cameraResolution.x;
            Rect rect = new Rect(frame);
            // Each edge is scaled by preview size over screen size, multiplying before the integer
            // division; with a 1920x1080 preview the example rect becomes 202,455 to 877,1009.
            rect.left = rect.left * previewWidth / screenResolution.x;
            rect.right = rect.right * previewWidth / screenResolution.x;
            rect.top = rect.top * previewHeight / screenResolution.y;
            rect.bottom = rect.bottom * previewHeight / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * Rotates the landscape NV21 frame to portrait (its luminance plane is all the decoder needs)
     * and crops it to the scan window.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        // Only the first width*height bytes, the luminance plane, are read; the NV21 chroma bytes
        // that follow are ignored.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) moves to row x, column height-1-y of an image that is height pixels
                // wide, which is a clockwise quarter turn. E.g. with height 2, (0,0) lands at
                // index 1 and (0,1) at index 0.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int portraitWidth = height;
        int portraitHeight = width;
        // Clamps the crop into the rotated frame, since PlanarYUVLuminanceSource rejects a crop
        // that runs past the image.
        int left = Math.max(0, Math.min(rect.left, portraitWidth - 1));
        int top = Math.max(0, Math.min(rect.top, portraitHeight - 1));
        int cropWidth = Math.min(rect.width(), portraitWidth - left);
        int cropHeight = Math.min(rect.height(), portraitHeight - top);
        // The false argument asks for no horizontal mirroring.
        return new PlanarYUVLuminanceSource(rotated, portraitWidth, portraitHeight, left, top, cropWidth, cropHeight, false);
    }
}
