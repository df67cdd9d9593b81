/*
 * Draws a ScrollView into a bitmap as tall as the summed heights of its children, saves it as a
 * JPEG at the given path and returns the bitmap.
 */
package app.social;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ScrollView;

import com.draralor.R;

import java.io.FileOutputStream;

public class ScrollViewCapture {

    /**
     * 对ScrollView进行截屏
     * @param scrollView 需要进行截屏的View
     * @param saveBitmapPath 图片保存路径
     * @return 截取的图片
     */
    public static Bitmap captureScrollView(ScrollView scrollView,String saveBitmapPath) throws Exception {
        Bitmap bitmap = null ;
        int h = 0 ;
        // Each child gets a white background while its height is summed; JPEG has no alpha, so
        // this gives a solid fill, and the change stays on the children after the call.
        for (int i = 0 ; i < scrollView.getChildCount(); i ++){
            h += scrollView.getChildAt(i).getHeight() ;
            scrollView.getChildAt(i).setBackgroundResource(R.color.white);
        }

        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap) ;
        scrollView.draw(canvas);

        FileOutputStream out = new FileOutputStream(saveBitmapPath);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        return bitmap ;
    }
}
