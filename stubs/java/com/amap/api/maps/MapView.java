// Stand-in for AMap map's com.amap.api.maps.MapView (AMap 3D map SDK, not served by Maven Central):
// a plain view without map tiles. It paints the lines of its AMap in Web Mercator projection around
// the camera target (zoom and bearing applied) and the own-location dot; the activity forwards its
// lifecycle to it as to AMap's view.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;

public class MapView extends FrameLayout {

    private static final String STATE_KEY = "amap_stand_in_camera";

    private final AMap map;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setColor(0xFF3A8CFF);
        map = new AMap(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            float[] c = savedInstanceState.getFloatArray(STATE_KEY);
            double[] t = savedInstanceState.getDoubleArray(STATE_KEY + "_target");
            if (c != null && t != null) {
                map.animateCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(new LatLng(t[0], t[1]), c[0], c[1], c[2])));
            }
        }
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
        // Nothing runs in the background of this plain view.
    }

    public void onDestroy() {
        // Only the lines are cleared and the map object stays usable, unlike AMap, whose onDestroy
        // releases the map itself.
        map.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCamera();
        outState.putFloatArray(STATE_KEY, new float[]{c.zoom, c.tilt, c.bearing});
        outState.putDoubleArray(STATE_KEY + "_target", new double[]{c.target.latitude, c.target.longitude});
    }

    public AMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CameraPosition camera = map.getCamera();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        double worldSize = 256.0 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double[] center = project(camera.target, worldSize);
        canvas.save();
        // Only the bearing turns the drawing and tilt is never applied here, unlike AMap, which
        // tilts the map view by it.
        canvas.rotate(-camera.bearing, cx, cy);
        for (PolylineOptions line : map.getPolylines()) {
            if (line.getPoints().isEmpty()) continue;
            Path path = new Path();
            boolean first = true;
            for (LatLng p : line.getPoints()) {
                double[] xy = project(p, worldSize);
                float x = (float) (cx + xy[0] - center[0]);
                float y = (float) (cy + xy[1] - center[1]);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, linePaint);
        }
        canvas.restore();
        if (map.isMyLocationEnabled()) {
            canvas.drawCircle(cx, cy, 8 * getResources().getDisplayMetrics().density, dotPaint);
        }
    }

    /** Web Mercator pixel position of a point in a world of the given size. */
    private static double[] project(LatLng p, double worldSize) {
        double x = (p.longitude + 180.0) / 360.0 * worldSize;
        double lat = Math.toRadians(p.latitude);
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize;
        return new double[]{x, y};
    }
}
