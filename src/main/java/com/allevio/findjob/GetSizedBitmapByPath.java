package com.allevio.findjob;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a local image file scaled down to about the given size.
 */
public class GetSizedBitmapByPath {

	public static Bitmap get(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts, w, h);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * The largest power of two that keeps the decoded image at least w x h; 1 when w or h is not a
	 * size in pixels (0, MATCH_PARENT or WRAP_CONTENT).
	 */
	static int sampleSize(BitmapFactory.Options opts, int w, int h) {
		int scale = 1;
		if (w > 0 && h > 0) {
			while (opts.outWidth / (scale * 2) >= w && opts.outHeight / (scale * 2) >= h)
				scale *= 2;
		}
		return scale;
	}
}
