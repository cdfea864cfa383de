/*
 * Bitmap helpers: scaling to an exact size, and converting an NV21 camera frame to ARGB pixels
 * with clamped YUV-to-RGB math.
 */
package com.calnora.teachertcp.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

    /**
     * 缩放成 newWidth x newHeight 的缩略图，needRecycle 时回收原图
     */
    public static Bitmap createBitmapThumbnail(Bitmap bitmap, boolean needRecycle, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The x and y factors are separate, so the aspect ratio is not kept; e.g. 200x100 to
        // 100x100 scales by 0.5 and 1.0.
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        Bitmap thumbnail = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // createBitmap can return the source itself when nothing changes, so recycling is skipped
        // then to keep the returned bitmap usable.
        if (needRecycle && thumbnail != bitmap) {
            bitmap.recycle();
        }
        return thumbnail;
    }

    /**
     * 相机预览帧(NV21)转成 Bitmap
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = nv21[j * width + i] & 0xff;
                // NV21 stores one interleaved V,U pair per 2x2 block after the Y plane; row j>>1
                // and even column i&~1 pick that pair, e.g. pixel (3,2) of a 4x4 frame reads index
                // 16+1*4+2=22.
                int uv = frameSize + (j >> 1) * width + (i & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // Chroma is centred on zero above, and clamp keeps each channel within 0..255
                // after the coefficients push it out of range.
                int r = clamp(y + (int) (1.402f * v));
                int g = clamp(y - (int) (0.344f * u + 0.714f * v));
                int b = clamp(y + (int) (1.772f * u));
                // Alpha is forced to 0xff, with R, G and B packed in ARGB_8888 order.
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
