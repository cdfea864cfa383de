/*
 * Writes string values to one file per key under the app cache's ACache folder; get() makes that
 * folder on every call, and put() replaces a file's whole content.
 */
package com.calnora.teachertcp.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 简单的磁盘缓存：每个键存成应用缓存目录下 ACache/ 里以键命名的文件，内容为 UTF-8 文本。
 */
public class ACache {

	private File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		dir.mkdirs();
		return new ACache(dir);
	}

	/**
	 * 保存字符串，覆盖同名键的旧值。
	 */
	public void put(String key, String value) {
		FileOutputStream out = null;
		try {
			// FileOutputStream without append truncates an existing file, which is what makes put
			// overwrite; I/O errors are only printed, so the caller gets no sign of failure.
			out = new FileOutputStream(new File(mCacheDir, key));
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
