/*
 * Shrinks a bitmap by an integer factor and blurs the small copy with a separable box average.
 * Each round blurs rows from pixels into tmp, then columns from tmp back into pixels, so the
 * result ends up in pixels. The bitmap returned stays at the reduced size.
 */
package com.solbenix.cshcar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片模糊: the bitmap is scaled down by scaleRatio, then box-blurred (two passes each way).
 */
public class FastBlurUtil {

	/**
	 * Each output pixel averages the pixels within 8 steps along the line, so at most 17 of them,
	 * and fewer near an edge.
	 */
	private static final int RADIUS = 8;

	/** Downloads the image and blurs it. Blocking: call it off the main thread. null on failure. */
	public static Bitmap GetUrlBitmap(String url, int scaleRatio) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return toBlur(bitmap, scaleRatio);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap toBlur(Bitmap src, int scaleRatio) {
		if (src == null) {
			return null;
		}
		// scaleRatio must be at least 1. Math.max stops a small image from shrinking to zero, so a
		// 5x3 source with a ratio of 8 becomes 1x1.
		int w = Math.max(1, src.getWidth() / scaleRatio);
		int h = Math.max(1, src.getHeight() / scaleRatio);
		// The copy is mutable ARGB_8888, which setPixels needs, and which matches the packed ARGB
		// ints the blur reads apart.
		Bitmap bitmap = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Two rounds of a horizontal pass followed by a vertical pass give a smoother blur than
		// one round, and each round leaves its result back in pixels.
		for (int pass = 0; pass < 2; pass++) {
			blur(pixels, tmp, w, h, true);
			blur(tmp, pixels, w, h, false);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** One box-blur pass along rows (horizontal) or columns, from in to out. */
	private static void blur(int[] in, int[] out, int w, int h, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				// The window is clamped to the line, so for i = 2 and len = 100, k runs from 0 to
				// 10 and count is 11.
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
					int p = horizontal ? in[line * w + k] : in[k * w + line];
					a += (p >>> 24) & 0xff;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					count++;
				}
				// Each average stays between 0 and 255, so the shifted channels cannot overlap
				// when they are packed back into one int.
				int color = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
				if (horizontal) {
					out[line * w + i] = color;
				} else {
					out[i * w + line] = color;
				}
			}
		}
	}
}
