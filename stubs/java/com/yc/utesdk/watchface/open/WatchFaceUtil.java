// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): the watch face
// lists this app shows. The stand-in device has no faces of its own; the vendor's face server is
// stood in for by a catalogue that tests publish into (publishOnlineFace); faces bundled in the app's assets are
// read from the assets.
package com.yc.utesdk.watchface.open;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.watchface.bean.AppLocalCustomWatchFaceInfo;
import com.yc.utesdk.watchface.bean.WatchFaceCustomInfo;
import com.yc.utesdk.watchface.bean.WatchFaceOnlineOneInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WatchFaceUtil {

    private static final WatchFaceUtil INSTANCE = new WatchFaceUtil();

    private WatchFaceCustomInfo currentWatchFaceCustomInfo;

    public static WatchFaceUtil getInstance() {
        return INSTANCE;
    }

    /** Faces the device holds: none on the stand-in. The list is the caller's to add to. */
    public List<WatchFaceCustomInfo> getLocalWatchFace() {
        return new ArrayList<>();
    }

    /** Faces from the vendor's face server: none reachable, so an empty list. */
    public List<WatchFaceCustomInfo> getServerWatchFace() {
        return new ArrayList<>();
    }

    /**
     * One entry per bundled face, with its shape type and the preview read from its asset path (the
     * path itself, or the first image inside it when it is a folder); null preview when not found.
     */
    public List<WatchFaceCustomInfo> getAppLocalWatchFace(List<AppLocalCustomWatchFaceInfo> faces) {
        List<WatchFaceCustomInfo> result = new ArrayList<>();
        if (faces == null) {
            return result;
        }
        for (AppLocalCustomWatchFaceInfo face : faces) {
            result.add(new WatchFaceCustomInfo(readPreview(face.getAssetPath()), face.getWatchFaceShapeType()));
        }
        return result;
    }

    /** The stand-in face server's catalogue: id, title, size in bytes, downloads, shape (2 round). */
    /** The vendor's face server's catalogue: empty until {@link #publishOnlineFace} adds a face. */
    private static final List<Object[]> ONLINE_FACES = new ArrayList<>();

    /** Puts a face on the stood-in face server (id, title, size in bytes, downloads, shape). */
    public static void publishOnlineFace(int id, String title, long capacity, int downloads, int shape) {
        ONLINE_FACES.add(new Object[]{id, title, capacity, downloads, shape});
    }

    /** Faces of the online list, as the face server offers them (a new list each call). */
    public List<WatchFaceOnlineOneInfo> getOnlineWatchFace() {
        List<WatchFaceOnlineOneInfo> list = new ArrayList<>();
        for (Object[] face : ONLINE_FACES) {
            WatchFaceOnlineOneInfo info = new WatchFaceOnlineOneInfo(0);
            info.setId((Integer) face[0]);
            info.setTitle((String) face[1]);
            info.setCapacity((Long) face[2]);
            info.setDownload_num((Integer) face[3]);
            info.setShape((Integer) face[4]);
            list.add(info);
        }
        return list;
    }

    /** Faces of the online list the connected watch holds (empty without a client). */
    public List<WatchFaceOnlineOneInfo> getInstalledWatchFace() {
        UteBleClient client = UteBleClient.getUteBleClient();
        return client == null ? new ArrayList<WatchFaceOnlineOneInfo>() : client.getUteBleConnection().getInstalledWatchFaces();
    }

    public WatchFaceCustomInfo getCurrentWatchFaceCustomInfo() {
        return currentWatchFaceCustomInfo;
    }

    /** The face chosen for customising. */
    public void setCurrentWatchFaceCustomInfo(WatchFaceCustomInfo info) {
        currentWatchFaceCustomInfo = info;
    }

    private static Bitmap readPreview(String assetPath) {
        UteBleClient client = UteBleClient.getUteBleClient();
        if (client == null || assetPath == null) {
            return null;
        }
        AssetManager assets = client.getContext().getAssets();
        Bitmap bitmap = decode(assets, assetPath);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            String[] names = assets.list(assetPath);
            if (names != null) {
                for (String name : names) {
                    String lower = name.toLowerCase();
                    if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".bmp")) {
                        bitmap = decode(assets, assetPath + "/" + name);
                        if (bitmap != null) {
                            return bitmap;
                        }
                    }
                }
            }
        } catch (IOException ignored) {
            // not a folder
        }
        return null;
    }

    private static Bitmap decode(AssetManager assets, String path) {
        try (InputStream in = assets.open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
