package cn.calnotra.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.util.CommonUtil;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * 
 * 
 *         讨论组图片工具 1、用成员头像拼接生成讨论组图片 2、缓存到内存中
 *         3、如果讨论组内容有变化，则清空UIL缓存，在下次加载图片时重新缓存
 * 
 */
public class DiscussionImageHelper {
	
	/**
	 * 使用统一的方法来显示讨论组头像
	 * @param view
	 * @param gid
	 */
	public static void displayDiscussionImage(ImageView view, int gid) {
		SimbaImageLoader.displayDiscussionImage(view, gid);
	}
	
	
	
	/**
	 * 清除讨论组头像
	 * @param gid
	 */
	public static void clearDiscussionImage(int gid) {
		// The path and size must match those used in getDiscussionImage, or the generated key will
		// not match and nothing is removed.
		ImageSize imageSize = new ImageSize(CommonUtil.Dp2Px(SimbaApplication.mContext, 48.0F), CommonUtil.Dp2Px(SimbaApplication.mContext, 48.0F));
		String path = "discussion://" + gid;
		String key = MemoryCacheUtils.generateKey(path, imageSize);
		// The key is removed from both the memory and the disk cache so a stale mosaic is not
		// reloaded from either one.
		ImageLoader.getInstance().getMemoryCache().remove(key);
		ImageLoader.getInstance().getDiskCache().remove(key);
	}
	
	
	/**
	 * 清除所有讨论组头像,都在内存中，清空内存即可
	 */
	public static void clearAllDiscussionImage() {
		// Clears the entire shared memory cache, including images that are not discussion avatars.
		ImageLoader.getInstance().getMemoryCache().clear();
	}
	
	
	/**
	 * 获取讨论组图像，取不到时使用默认群头像
	 * @param gid
	 * @return
	 */
	public static Bitmap getDiscussionImage(int gid) {
		ImageSize imageSize = new ImageSize(CommonUtil.Dp2Px(SimbaApplication.mContext, 48.0F), CommonUtil.Dp2Px(SimbaApplication.mContext, 48.0F));
		String path = "discussion://" + gid;
		String key = MemoryCacheUtils.generateKey(path, imageSize);
		
		
		Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(key);
		// A recycled bitmap can no longer be drawn, so it counts as a miss. The composed result is
		// returned but not stored in the cache here.
		if(bitmap == null || bitmap.isRecycled()) {
			bitmap = getDiscussionImageByDisc(gid);
			if(bitmap == null || bitmap.isRecycled()) {
				bitmap = BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), R.drawable.face_group);
			}
		}
		
		return bitmap;
	}
	
	
	/**
	 * 根据群id用成员头像拼接生成讨论组图片
	 * 
	 * @param gid
	 * @return
	 */
	public static Bitmap getDiscussionImageByDisc(int gid) {
		GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
		// The gid check rejects a cached group whose own id differs from the one asked for.
		if(group == null || group.gid != gid) {
			return null;
		}
		List<GroupRelationBean> groupRelationBeans = group.getGroupMemberList();
		// A group with zero or one member gets no mosaic; null sends the caller to the default
		// image.
		if(groupRelationBeans == null || groupRelationBeans.size() <= 1) {
			return null;
		}
		int length = groupRelationBeans.size();
		// At most four avatars are used. For example, six members give an array of length 4, and
		// the loop below stops once i reaches 4.
		if(length > 4) {
			length = 4;
		}
		Bitmap[] bitmaps = new Bitmap[length];
		int i = 0;
		
		for(GroupRelationBean relationBean : groupRelationBeans) {
			bitmaps[i] = Bitmaphelper.getRoundedCornerBitmapbAastrict(SimbaImageLoader.getBitmapByUserId(relationBean.userId, relationBean.username), 0);
			i ++;
			if(i == 4) {
				break;
			}
		}

		int size = CommonUtil.Dp2Px(SimbaApplication.mContext, 48.0F);
		// MontageHelper returns null if any slot is null, which the caller also treats as a miss.
		return MontageHelper.getMontageBitmaps(bitmaps, size, size);
	}
}
