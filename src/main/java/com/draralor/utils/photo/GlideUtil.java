/*
 * Loads images into ImageViews through Glide and manages Glide's caches from one utility class.
 * Remote loads prefix relative paths with CSVitaHttpHelper.getHost(), attach a "vtoken" header
 * when TokenStore holds a token, and pass an ObjectKey signature that decides when a cached copy
 * may be reused. Cache helpers on the lazily built singleton clear Glide's disk and memory caches,
 * each on the thread it needs, and report the disk cache size as text. Bitmap helpers draw centred
 * text on a filled background and crop it to a circle for avatar placeholders.
 */
package com.draralor.utils.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.draralor.R;
import com.draralor.network.TokenStore;
import com.draralor.network.utils.CSVitaHttpHelper;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.bean.CSUserInfo;
import com.bravitec.frame.imageloader.glide.GlideUtils;
import com.bravitec.frame.imageloader.glide.transform.RotateTransformation;

import java.io.File;
import java.math.BigDecimal;
import java.util.Map;

public class GlideUtil {

    /**
     * Holder idiom: the JVM creates the instance only when getInsatance first touches this class,
     * with no explicit locking.
     */
    private static class SingletonHolder {
        private static final GlideUtil instance = new GlideUtil();
    }

    public static final GlideUtil getInsatance() {
        return SingletonHolder.instance;
    }

    /*
    ＊ 默认直接显示图片
    ＊ @param url 图片地址
    ＊ @param iv  显示图片的view
     */
    public static void showImage(Context context, String url, ImageView iv, String key) {
        // With no stored token the request goes out with Glide's default headers and no vtoken.
        Headers headers = Headers.DEFAULT;

        if (!TextUtils.isEmpty(TokenStore.getToken())) {
            headers = new LazyHeaders.Builder().addHeader("vtoken", TokenStore.getToken()).build();
        }


        GlideUrl glideUrl = new GlideUrl(CSVitaHttpHelper.getHost() + url, headers);
        // Any url containing "http" anywhere is loaded as given; other values are treated as paths
        // on the configured host.
        if (url.contains("https") || url.contains("http")) {
            glideUrl = new GlideUrl(url, headers);
        }
        String token;
        // An empty key keeps the full URL as signature, so repeat calls share the cached image; a
        // non-empty key gives a millisecond timestamp, so each call gets a new cache key and the
        // image is fetched again.
        if (TextUtils.isEmpty(key)) {
            token = CSVitaHttpHelper.getHost() + url;
        } else {
            token = "" + System.currentTimeMillis() + "";
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A load is not started for an Activity that is already finishing.
            if (!activity.isFinishing()) {
                GlideUtils.getRequests(activity).load(glideUrl)
                        .signature(new ObjectKey(token))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(iv);
            }
        } else {
            GlideUtils.getRequests(context).load(glideUrl)
                    .signature(new ObjectKey(token))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(iv);
        }
    }


    /*
       ＊ 默认直接显示图片(带监听)
       ＊ @param url 图片地址
       ＊ @param iv  显示图片的view
        */
    public static void showMhBigImage(Context context, String url, ImageView iv, Map<String, String> queryMap, CSBaseListener listener) {
        //图片地址请求的数据添加到链接后面
        StringBuilder result = new StringBuilder(url + "?");
        // Example: url "img/a" with {w=100, thumb=true} gives "img/a?w=100&thumb=true&"; pair
        // order follows the map's own iteration order.
        for (String key : queryMap.keySet()) {
            result.append(key).append("=").append(queryMap.get(key)).append("&");
        }
        // Drops the trailing "&", or the lone "?" when queryMap is empty, giving "img/a" in that
        // case.
        String mUrl = result.substring(0, result.length() - 1);
        // 将参数中的 true 替换为 false
        mUrl = mUrl.replace("true", "false");
        GlideUrl glideUrl = new GlideUrl(CSVitaHttpHelper.getHost() + mUrl, new LazyHeaders.Builder().addHeader("vtoken", TokenStore.getToken()).build());



        // The custom target below receives the result, so only the listener callbacks and Glide's
        // placeholder and error handling act on the view.
        GlideUtils.getRequests(context).load(glideUrl)
                .error(R.drawable.mpi_default_user_icon)
                .placeholder(R.drawable.mpi_default_user_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(new ImageViewTarget<Drawable>(iv) {
            @Override
            protected void setResource(@Nullable Drawable resource) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);

                if (listener != null) {
                    // Failure is reported as onError(1, 2, "") on every failed load.
                    listener.onError(1, 2, "");
                }
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                if (listener != null) {
                    listener.onSuccess(1, "");
                }

            }
        });
    }

    /*
    ＊ 默认直接显示图片
    ＊ @param url 图片地址
    ＊ @param iv  显示图片的view
     */
    public static void showHeadUrl(Context context, String url, ImageView iv, String key) {
        String token;
        // Unlike showImage, a given key is used directly as signature, so the same key reuses the
        // cached image and a new key forces a reload.
        if (TextUtils.isEmpty(key)) {
            token = CSVitaHttpHelper.getHost() + url;
        } else {
            token = key;
        }

        // Loads a plain string URL with no vtoken header, always prefixed by the host.
        GlideUtils.getRequests(context).load(CSVitaHttpHelper.getHost() + url).error(R.drawable.mpi_default_user_icon).placeholder(R.drawable.mpi_default_user_icon).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey(token)).into(iv);

    }

    /*
  ＊ 圆形图片
  ＊ @param url 图片地址
  ＊ @param iv  显示图片的view
   */
    public static void showCircleIcon(Context context, String url, ImageView iv, String token) {
        Headers header = Headers.DEFAULT;
        if (!TextUtils.isEmpty(TokenStore.getToken())) {
            header = new LazyHeaders.Builder().addHeader("vtoken", TokenStore.getToken()).build();
        }
        GlideUrl glideUrl = new GlideUrl(CSVitaHttpHelper.getHost() + url, header);
        // The token parameter is reused as the signature: empty means cache by URL, non-empty
        // means a fresh timestamp each call.
        if (TextUtils.isEmpty(token)) {
            token = CSVitaHttpHelper.getHost() + url;
        } else {
            token = "" + System.currentTimeMillis() + "";
        }
        GlideUtils.getRequests(context).load(glideUrl)
                .error(R.drawable.mpi_default_user_icon)
                .placeholder(R.drawable.mpi_default_user_icon)
                .signature(new ObjectKey(token)).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CircleCrop()).into(iv);
    }

    /*
  ＊ 圆形图片
  ＊ @param url 图片地址
  ＊ @param iv  显示图片的view
   */
    public static void showCircleIcon(Context context, String url, ImageView iv, int placeHolder, String token) {
        Headers header = Headers.DEFAULT;
        if (!TextUtils.isEmpty(TokenStore.getToken())) {
            header = new LazyHeaders.Builder().addHeader("vtoken", TokenStore.getToken()).build();
        }
        GlideUrl glideUrl = new GlideUrl(CSVitaHttpHelper.getHost() + url, header);
        if (TextUtils.isEmpty(token)) {
            token = CSVitaHttpHelper.getHost() + url;
        } else {
            token = "" + System.currentTimeMillis() + "";
        }
        // Same request as the overload above, but with the caller's drawable resource as
        // placeholder and error image, and no load for a finishing Activity.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                GlideUtils.getRequests(activity).load(glideUrl)
                        .error(placeHolder)
                        .placeholder(placeHolder)
                        .signature(new ObjectKey(token)).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CircleCrop()).into(iv);
            }
        } else {
            GlideUtils.getRequests(context).load(glideUrl)
                    .error(placeHolder)
                    .placeholder(placeHolder)
                    .signature(new ObjectKey(token)).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CircleCrop()).into(iv);
        }
    }

    /*
    ＊ 圆形图片
    ＊ @param url 图片地址
    ＊ @param iv  显示图片的view
     */
    public static void showCircleIcon(Context context, String url, ImageView iv, Drawable placeHolder, String token) {
        Headers header = Headers.DEFAULT;
        if (!TextUtils.isEmpty(TokenStore.getToken())) {
            header = new LazyHeaders.Builder().addHeader("vtoken", TokenStore.getToken()).build();
        }
        GlideUrl glideUrl = new GlideUrl(CSVitaHttpHelper.getHost() + url, header);
        if (TextUtils.isEmpty(token)) {
            token = CSVitaHttpHelper.getHost() + url;
        } else {
            token = "" + System.currentTimeMillis() + "";
        }
        // Identical to the resource-id overload except that the placeholder is a Drawable and no
        // Activity check is made.
        GlideUtils.getRequests(context).load(glideUrl)
                .error(placeHolder)
                .placeholder(placeHolder)
                .signature(new ObjectKey(token)).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CircleCrop()).into(iv);
    }

    /*
    ＊ 圆形图片--本地
    ＊ @param url 图片地址
    ＊ @param iv  显示图片的view
     */
    public static void showCirCleLocalIcon(Context context, String url, ImageView iv, boolean isRest) {
        // isRest bypasses both memory and disk cache, so a file that changed on disk under the
        // same path is read again.
        if (isRest) {
            GlideUtils.getRequests(context).load(url).transform(new CircleCrop()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv);
        } else {
            GlideUtils.getRequests(context).load(url).transform(new CircleCrop()).into(iv);
        }

    }

    /*
    ＊ 本地图片
    ＊ @param url 图片地址
    ＊ @param iv  显示图片的view
     */
    public static void showLocalIcon(Context context, String url, ImageView iv, boolean isRest) {
        // The url is handed to Glide unchanged, so it may be a file path or any model string Glide
        // can resolve.
        if (isRest) {
            GlideUtils.getRequests(context).load(url)
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv);
        } else {
            GlideUtils.getRequests(context).load(url).into(iv);
        }

    }

    /*
    ＊ 显示本地图片
    ＊ @param resId 图片的资源id
    ＊ @param iv  显示图片的view
     */
    public static void showPhoto(Context context, @DrawableRes int resId, ImageView iv, boolean isRest) {
        if (isRest) {
            GlideUtils.getRequests(context).load(resId).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv);
        } else {
            GlideUtils.getRequests(context).load(resId).into(iv);
        }
    }


    //显示本地gif图
    public static void showGif(Context context, @DrawableRes int resId, ImageView iv, int num) {
        // Both branches send the same request, so num has no effect on the result.
        if (num == 0) {
            GlideUtils.getRequests(context).load(resId).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iv);
        } else {
            GlideUtils.getRequests(context).load(resId).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iv);
        }
    }

    public static void displayImage(Context context, String imgUrl, ImageView imageView) {
        // Always prefixes the host and sends no vtoken header, unlike showImage.
        GlideUtils.getRequests(context).load(CSVitaHttpHelper.getHost() + imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * displayImageByLocalFile and displayHttpImage issue the same request; only callers' intent
     * differs.
     */
    public static void displayImageByLocalFile(Context context, String imgUrl, ImageView imageView) {
        GlideUtils.getRequests(context)
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void displayHttpImage(Context context, String imgUrl, ImageView imageView) {
        GlideUtils.getRequests(context)
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * 显示本地图片并且旋转
     *
     * @param resId   图片的资源id
     * @param iv      显示图片的view
     * @param isRest  是否使用自定义配置
     * @param angle   要旋转的角度
     */
    public static void showPhotoByRotate(Context context, int resId, ImageView iv, boolean isRest, float angle) {
        if (isRest) {
            // RotateTransformation is applied as a bitmap transform, so rotation happens on the
            // decoded bitmap before display.
            GlideUtils.getRequests(context).load(resId).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).apply(RequestOptions.bitmapTransform(new RotateTransformation(angle))).into(iv);
        } else {
            GlideUtils.getRequests(context).load(resId).apply(RequestOptions.bitmapTransform(new RotateTransformation(angle))).into(iv);
        }
    }


    /**
     * 删除文件
     *
     * @param deleteThisPath 是否删除该路径本身
     */
    private void deleteFolderFile(String filePath, boolean deleteThisPath) {
        // Depth-first delete: children are removed first, so a directory is empty when its own
        // turn comes and deleteThisPath lets it go.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);

                if (file.isDirectory()) {// 处理目录
                    File files[] = file.listFiles();
                    // listFiles() returns null for an unreadable directory; the resulting
                    // exception is caught below and the walk stops at that point.
                    for (int i = 0; i < files.length; i++) {
                        deleteFolderFile(files[i].getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory()) {// 如果是文件，删除
                        file.delete();
                    } else {// 目录
                        // A directory that still has entries after its children were processed,
                        // for example one that failed to delete, is kept.
                        if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* *
     *＊ 清除缓存
     */
    public void clearImageAllCache(Context context) {
        // Glide's disk clear runs asynchronously when called from the main thread, so the folder
        // delete below may run while it is still in progress.
        clearImageDiskCache(context);
        clearImageMemoryCache(context);
        deleteFolderFile(context.getExternalCacheDir() + "/image_manager_disk_cache", true);
    }

    /**
     * 清除缓存disk
     */
    public void clearImageDiskCache(Context context) {
        try {
            // Glide requires clearDiskCache off the main thread, so a main-thread caller gets a
            // one-off worker thread, while other threads clear in place.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除缓存Memory
     */
    public void clearImageMemoryCache(Context context) {
        try {
            // Called off the main thread this does nothing, since Glide's clearMemory must run on
            // the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) { //只能在主线程执行
                Glide.get(context).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* *
    *＊ 获取缓存
    */
    public String getCacheSize(Context context) {
        try {
            // Measures the internal cache dir's Glide folder; on any failure the caller gets an
            // empty string.
            return getFormatSize(getFolderSize(new File(context.getCacheDir() + "/image_manager_disk_cache")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 获取文件夹大小
    private long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            // A missing or unreadable folder gives a null list; the exception is caught and the
            // size summed so far is returned.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     */
    private static String getFormatSize(double size) {
        // Each unit step divides by 1024. Example: 1536 bytes gives 1.5 KB and 0.0015 MB, so the
        // result is "1.50KB"; 500 bytes gives "500.0Byte".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString first keeps the BigDecimal from carrying the double's full binary
            // expansion before rounding to two places.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    /**
     * 将彩色图转换为圆形图
     *
     * @param bitmap 传入Bitmap对象
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx = 0;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // Crops the largest centred square. Example 200x100: roundPx 50, clip 50, src
        // (50,0,150,100), dst (0,0,100,100), output 100x100.
        if (width <= height) {
            // Integer division runs before the float conversion, so an odd side of 101 gives a
            // radius of 50.
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            // Integer halving: a 201x100 bitmap gives clip 50 and a source rectangle 101 pixels
            // wide, scaled into the 100-pixel square.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        // ARGB_8888 gives the output an alpha channel, so the corners outside the circle stay
        // transparent even for an RGB_565 input.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);// 设置画笔无锯齿
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas
        paint.setColor(color);

        // With both radii at half the side, the rounded rectangle is a full circle filling the
        // square.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。

        // SRC_IN keeps source pixels only where the circle was already drawn, which masks the
        // bitmap to the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式

        canvas.drawBitmap(bitmap, src, dst, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的Circle

        return output;
    }

    /**
     * 在纯色背景上居中绘制文字并裁剪为圆形
     *
     * @param sideLength 文字大小
     */
    public static Drawable createTextImage(Context context, int width,int height, int sideLength, String text, int resourceColor) {
        // RGB_565 has no alpha; transparency comes from toRoundBitmap's ARGB output.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        // resourceColor is a colour resource id resolved through the context, not a colour value.
        bitmap.eraseColor(ContextCompat.getColor(context, resourceColor));
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(sideLength);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        // Centres text horizontally; the baseline is lowered by half the text size less a seventh.
        // Example: height 100, sideLength 40 gives 50 + 20 - 5 = 65.
        canvas.drawText(text, width / 2, height / 2 + sideLength / 2 - sideLength / 7, paint);
        Bitmap bitmap1 = toRoundBitmap(bitmap);
        return new BitmapDrawable(context.getResources(), bitmap1);

    }



    public static Drawable createTextImageByUserInfo(Context context,int width,int height,  int sideLength, String text, CSUserInfo userInfo) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // A null userInfo leaves the background as the bitmap was created. getSex() of 108 selects
        // the women_head colours, any other value the man_head colours; getHeadIndexColor() of 1
        // picks the _one variant.
        if (userInfo != null) {
            if (userInfo.getSex() == 108) {
                //女
                if (1 != userInfo.getHeadIndexColor()) {
                    bitmap.eraseColor(ContextCompat.getColor(context, R.color.women_head_backgroud));
                } else {
                    bitmap.eraseColor(ContextCompat.getColor(context, R.color.women_head_backgroud_one));
                }
            } else {
                if (1 != userInfo.getHeadIndexColor()) {
                    bitmap.eraseColor(ContextCompat.getColor(context, R.color.man_head_backgroud));
                } else {
                    bitmap.eraseColor(ContextCompat.getColor(context, R.color.man_head_backgroud_one));
                }
            }
        }


        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(sideLength);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        canvas.drawText(text, width / 2, height / 2 + sideLength / 2 - sideLength / 7, paint);
        Bitmap bitmap1 = toRoundBitmap(bitmap);
        return new BitmapDrawable(context.getResources(), bitmap1);

    }

    /**
     * Private so that instances come only from getInsatance.
     */
    private GlideUtil() {

    }


}
