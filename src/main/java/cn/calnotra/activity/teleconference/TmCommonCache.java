/*
 * Keeps two process-wide static caches for the teleconference screens. Contact photos are keyed by
 * photo id and held through soft references, so the garbage collector may reclaim them under
 * memory pressure. A second map remembers, per phone number, whether it is a Simba number; it is
 * filled on first lookup from UserCacheManager. clearAll empties only the number map, and nothing
 * here ever empties the image cache.
 */
package cn.calnotra.activity.teleconference;

import android.graphics.Bitmap;

import cn.calnotra.cache.UserCacheManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: TmCommonCache
 * @Description: 电话会议使用的缓存
 */
public class TmCommonCache {

	// 图片缓存Map
	private static Map<Long, SoftReference<Bitmap>> imageCache = new HashMap<Long, SoftReference<Bitmap>>();
	// 电话号码获得是否为Simba号码的Map
	private static Map<String, Boolean> map_numberToIsSimbaNum = new HashMap<String, Boolean>();

	public TmCommonCache() {
	}

	/**
	 * @Title: addBitmapToCache
	 * @Description: 往缓存中加入图片
	 */
	public static void addBitmapToCache(Long photoId, Bitmap bitmap) {
		SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);
		imageCache.put(photoId, softBitmap);
	}

	/**
	 * @Title: getBitmapByPhotoId
	 * @Description: 通过联系人的photoID从缓存中获取图片
	 */
	public static Bitmap getBitmapByPhotoId(Long photoId) {
		SoftReference<Bitmap> softBitmap = imageCache.get(photoId);
		if (softBitmap == null)
			return null;
		// May return null even when the key is present, because the bitmap was reclaimed; callers
		// must then reload and re-add it.
		return softBitmap.get();
	}

	/**
	 * @Title: isSimbaNumber
	 * @Description: 判断是否是Simba号码,结果缓存在Map中
	 */
	public static boolean isSimbaNumber(String number) {
		boolean isSimba = false;
		// containsKey is checked instead of testing get() for null, so a cached false is reused
		// rather than asked of UserCacheManager again.
		if (map_numberToIsSimbaNum.containsKey(number))
			isSimba = map_numberToIsSimbaNum.get(number);
		else {
			isSimba = UserCacheManager.getInstance().isSimbaNumber(number);
			map_numberToIsSimbaNum.put(number, isSimba);
		}
		return isSimba;
	}

	/**
	 * @Title: clearAll
	 * @Description: 清空号码缓存
	 */
	public static void clearAll() {
		map_numberToIsSimbaNum.clear();
	}
}
