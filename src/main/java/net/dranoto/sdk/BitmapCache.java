/*
 * Keeps bitmaps in a static, process-wide map keyed by string. On a miss, getBitmap loads the
 * bitmap by id through BitmapLoader. Also builds simple fade animations.
 */
package net.dranoto.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;

import java.util.concurrent.ConcurrentHashMap;

import net.dranoto.sdk.bitmap.BitmapLoader;

final class BitmapCache {
	private static ConcurrentHashMap cache = new ConcurrentHashMap();

	static Bitmap getBitmap(int imageId, boolean keepInCache,
			Context context) {
		// The id's decimal text is the key, so 42 becomes "42". With keepInCache false, a miss
		// reloads the bitmap on every call.
		String key = new StringBuilder().append(imageId).toString();
		Bitmap bitmap = getCachedBitmap(key);
		if (bitmap == null) {
			bitmap = BitmapLoader.loadBitmapById(imageId);
			if (keepInCache) {
				putBitmap(key, bitmap);
			}
		}
		return bitmap;
	}

	static AlphaAnimation createFadeAnimation(float start, float end, int time) {
		AlphaAnimation animation = new AlphaAnimation(start, end);
		animation.setDuration(time);
		return animation;
	}

	static void putBitmap(String key, Bitmap bitmap) {
		// The first write wins: empty keys, null bitmaps and keys already cached are ignored.
		if ((!TextUtils.isEmpty(key)) && (bitmap != null)
				&& (getCachedBitmap(key) == null)) {
			cache.put(key, bitmap);
		}
	}

	static Bitmap getCachedBitmap(String key) {
		if (!TextUtils.isEmpty(key)) {
			return (Bitmap) cache.get(key);
		}
		return null;
	}
}
