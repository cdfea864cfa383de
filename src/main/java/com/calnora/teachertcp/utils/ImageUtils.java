/*
 * Writes a bitmap as a JPEG file at a given path, creating the parent folders first.
 */
package com.calnora.teachertcp.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * 把图片以 JPEG 存到 filePath，目录不存在时先建好
     */
    public static void saveImageToSD(Context context, String filePath, Bitmap bitmap, int quality) throws IOException {
        File file = new File(filePath);
        // The result of mkdirs is not checked; if the folders cannot be made, the FileOutputStream
        // below throws.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            // Closed in finally, so the file handle is released even when compress throws.
            out.close();
        }
    }
}
