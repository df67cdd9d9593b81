/*
 * Builds a camera capture Intent that tells the camera app to write the photo to a fixed file
 * path. The path is set once in the constructor and read back with getPhoneStoreFilePath after
 * capture; the class holds only that string.
 */
package com.draralor.utils.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.Serializable;

public class TakePhoto  implements Serializable {

    private String phoneStoreFilePath;

    public TakePhoto(String phoneStoreFilePath) {
        this.phoneStoreFilePath = phoneStoreFilePath;
    }

    public Intent createIntent(Activity activity) {

        Intent intent = new Intent();

        intent.addCategory(Intent.CATEGORY_DEFAULT);


        File photoFile = new File(phoneStoreFilePath);
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(photoFile);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
                // With a null activity on N and above, the returned Intent has no action or output
                // extra.
                if (activity != null) {

                    if (!photoFile.getParentFile().exists()) {
                        photoFile.getParentFile().mkdirs();
                    }
                    // The authority must match a provider declared in the app manifest, or
                    // getUriForFile throws.
                    uri = FileProvider.getUriForFile(activity, "com.draralor.phone.fileprovider", photoFile);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加这一句表示对目标应用临时授权该Uri所代表的文件

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
        }

        return intent;
    }

    public String getPhoneStoreFilePath() {
        return phoneStoreFilePath;
    }
}
