// Stand-in for GalleryFinal (library not served): no picker screen. openGallerySingle takes the
// newest image file in the phone's pictures folder and reports its path to the callback.
package cn.finalteam.galleryfinal;

import android.os.Environment;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    /**
     * The callback runs synchronously on the caller's thread, before this method returns; in
     * GalleryFinal it arrives later, after the user leaves the picker activity.
     */
    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        File newest = null;
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase();
                boolean image = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
                if (f.isFile() && image && (newest == null || f.lastModified() > newest.lastModified())) {
                    newest = f;
                }
            }
        }
        if (newest == null) {
            callback.onHanlderFailure(requestCode, "no photo");
            return;
        }
        PhotoInfo info = new PhotoInfo();
        info.setPhotoPath(newest.getAbsolutePath());
        List<PhotoInfo> list = new ArrayList<PhotoInfo>();
        list.add(info);
        callback.onHanlderSuccess(requestCode, list);
    }
}
