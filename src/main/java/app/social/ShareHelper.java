/*
 * Shares an image through the Umeng share panel. The constructor stores the activity and bitmap,
 * sets a global Config flag and collects the installed share targets. Unless told to skip, it also
 * sets platform credentials and file providers. shareImage opens the panel only if the constructor
 * found at least one target, and it attaches a square thumbnail made by compressBitmap. The shared
 * listener shows toasts for failures and cancellations.
 */
package app.social;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.Toast;

import com.draralor.R;
import com.draralor.utils.CSLOG;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class ShareHelper {
    Activity activity;
    /**
     * Public and static; configurePlatforms passes it when registering WEIXIN.
     */
    public static String wxAppId = "YOUR_WEIXIN_APP_ID";
    private Bitmap bitmap;
    private boolean skipPlatformConfig = false;

    public ShareHelper(Activity activity, Bitmap image, Boolean skipConfig, String fileProviderName) {
        this.activity = activity;
        bitmap = image;
        // A null skipConfig throws a NullPointerException here when it is unboxed.
        this.skipPlatformConfig = skipConfig;
        Config.isJumptoAppStore = true;
        // This must come after activity is set, because getInstalledPlatforms queries through it.
        availableMedia = getInstalledPlatforms();
        configurePlatforms(skipConfig, fileProviderName);
    }

    /**
     * The static PlatformConfig setters register WEIXIN, Weibo and QQ credentials, and WEIXIN and
     * QQ get the same file provider authority. Nothing is set when skipConfig is true.
     */
    public static void configurePlatforms(Boolean skipConfig, String fileProviderName) {
        if (!skipConfig) {
            PlatformConfig.setWeixin(wxAppId, "YOUR_WEIXIN_APP_SECRET");
            PlatformConfig.setWXFileProvider(fileProviderName);
            PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "https://api.weibo.com/oauth2/default.html");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            PlatformConfig.setQQFileProvider(fileProviderName);
        }
    }

    /**
     * Crops the top-left square whose side is the shorter dimension, copies it into an RGB_565
     * bitmap, encodes that as a quality-100 JPEG and returns the bytes. For example, a 300×500
     * source gives a 300×300 square from rows 0–299. When recycle is true, the source is recycled
     * in finally, so the caller must not use it afterward.
     */
    public static byte[] compressBitmap(Bitmap b, boolean recycle) {
        int width, height;
        if (b.getHeight() > b.getWidth()) {
            width = b.getWidth();
            height = b.getWidth();
        } else {
            width = b.getHeight();
            height = b.getHeight();
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);

        try {
            // Source and destination rectangles are the same, so pixels are copied 1:1 with no
            // scaling.
            canvas.drawBitmap(b, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
        } catch (Exception e) {
            width = b.getHeight();
            height = b.getHeight();
            canvas.drawBitmap(b, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
        } finally {
            if (recycle) {
                b.recycle();
            }
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // The intermediate bitmap is freed once it is encoded; only the byte array is kept.
        bmp.recycle();

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private ArrayList<SHARE_MEDIA> availableMedia;

    /**
     * WEIXIN and WEIXIN_CIRCLE are added when that app is installed, and QQ and QZONE when QQ is.
     * If the check throws, the list gathered so far is returned and may be empty.
     */
    public ArrayList<SHARE_MEDIA> getInstalledPlatforms() {
        ArrayList<SHARE_MEDIA> availableMedias = new ArrayList<>();
        try {
            if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                availableMedias.add(SHARE_MEDIA.WEIXIN);
                availableMedias.add(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
            if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                availableMedias.add(SHARE_MEDIA.QQ);
                availableMedias.add(SHARE_MEDIA.QZONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableMedias;
    }

    public boolean shareImage(File image, Bitmap thumbnail) {
        // Returns false and shows nothing when no target was found at construction.
        if (availableMedia != null && availableMedia.size() > 0) {
            UMImage umImage = new UMImage(activity, image);
            // compressBitmap is called with recycle true, so thumbnail is unusable after this
            // call.
            umImage.setThumb(new UMImage(activity, compressBitmap(thumbnail, true)));
            umImage.compressStyle = UMImage.CompressStyle.SCALE;
            // The installed apps are queried again, so the panel shows what is installed at share
            // time.
            SHARE_MEDIA[] umMedias = getInstalledPlatforms().toArray(new SHARE_MEDIA[0]);
            new ShareAction(activity).withMedia(umImage).withText("vitaApp").setDisplayList(umMedias).setCallback(shareListener).open();
            return true;
        } else {
            return false;
        }
    }

    /**
     * One listener serves every panel this helper opens; its toasts take their context and strings
     * from the stored activity.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            CSLOG.d("test", "platform" + platform);
            if (platform.name().equals("WEIXIN_FAVORITE")) {

            }
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The toast puts the platform name before the localized failure text; the throwable's
            // message is only logged.
            Toast.makeText(activity, platform + activity.getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
            if (t != null) {
                CSLOG.d("test", "throw:" + t.getMessage());
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity, platform + activity.getString(R.string.share_is_canceled), Toast.LENGTH_SHORT).show();
        }
    };
}
