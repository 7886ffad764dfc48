package cn.calnotra.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.UserImageBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.cache.UserImageCacheManager;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedVignetteBitmapDisplayer;
import com.nostra13.universalimageloader.utils.TextDrawableUtil;

import java.io.File;

/**
 * 头像显示
 *
 */
public class SimbaImageLoader
{
    private static final String TAG = "HeaderImageLoader";
    
    public static final  String DEPART_ICON = "depart";
    public static final  String NOTICE_ICON = "notice";
    public static final  String SYSTEMMSG_ICON = "systemMsg";
    public static final  String MYDEVICE_ICON = "mydevice";
    public static final  String MYDEVICE_PC_ICON = "pc";
    public static final  String MYDEVICE_IOS_ICON = "ios";
    public static final  String MYDEVICE_ANDROID_ICON = "android";
    public static final  String FACEMALE_ICON = "face_male";
    public static final  String FACEFAMALE_ICON = "face_famale";
    
    /**
     * Shows the file-type placeholder while loading, on failure and for an empty URI. Results go
     * to the memory cache only and are never written to the disk cache; the bitmap is drawn
     * without reshaping.
     */
    public static DisplayImageOptions fileIconOptions= new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.i_common_filetype_img_big)//
            .showImageOnFail(R.drawable.i_common_filetype_img_big) //
            .showImageForEmptyUri(R.drawable.i_common_filetype_img_big)//
            .cacheInMemory(true)//
            .cacheOnDisk(false)//
            .build();
    
    /**
     * Same placeholders and caching as fileIconOptions, but RoundedBitmapDisplayer is given
     * Integer.MAX_VALUE as corner radius, so corners round as far as the bitmap's size allows.
     */
    public static DisplayImageOptions fileIconHalfRoundOptions= new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.i_common_filetype_img_big)//
            .showImageOnFail(R.drawable.i_common_filetype_img_big) //
            .showImageForEmptyUri(R.drawable.i_common_filetype_img_big)//
            .cacheInMemory(true)//
            .cacheOnDisk(false)//
            .displayer(new RoundedBitmapDisplayer(Integer.MAX_VALUE))//
            .build();
    
    /**
     * Uses the offline-file default icon as its placeholder. The loaded bitmap is drawn with
     * 20-pixel rounded corners, zero margin and a vignette; displaySDFileRoundImage uses this set
     * for image and apk files.
     */
    public static DisplayImageOptions fileIconRoundOptions= new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.i_common_offlinefiletype_default)//
            .showImageOnFail(R.drawable.i_common_offlinefiletype_default) //
            .showImageForEmptyUri(R.drawable.i_common_offlinefiletype_default)//
            .cacheInMemory(true)//
            .cacheOnDisk(false)//
            .displayer(new RoundedVignetteBitmapDisplayer(20, 0))//
            .build();
    
    /**
     * Resets the two tag slots that displayImage fills: the user id goes back to 0 and the picture
     * URL back to "". Drawable ids serve as keys because View.setTag(int, Object) requires an
     * application resource id as its key.
     */
    public static void clearImageTag(ImageView imageView)
    {
        imageView.setTag(R.drawable.face_male, 0);
        imageView.setTag(R.drawable.face_famale, "");
    }
    
    /**
     * 使用drawable显示
     * @param imageView
     * @param name
     * @param options
     */
    public static void displayTextDrawable(ImageView imageView,String name,DisplayImageOptions options){
        
        // The name goes into the URI unescaped, e.g. "Li" yields TEXTDRAWABLE + "://Li", so equal
        // names always produce equal URIs under the given options.
        ImageLoader.getInstance().displayImage(SimbaImageDownloader.TEXTDRAWABLE + "://" +name, imageView,options);
    }

    /**
     * Delegates with a null name, so the text fallback uses the cached user's nickname.
     */
    public static void displayImage(ImageView imageView,  int userId)
    {
        displayImage(imageView, userId, null);
    }
    
    /**
     * Shows a user's avatar in three tiers and stops at the first that applies: a built-in
     * resource id from the image cache, then the cached picture URL, then a text image of the
     * name. Each tier picks its options from the IM status. Online users get
     * headerNoDisckCacheOptions, or headerOptions for URLs, while a missing or offline status gets
     * headerGrayOptions.
     */
    public static void displayImage(ImageView imageView,  int userId,String nm)
    {
        //记录用户ID，清空图片地址
        imageView.setTag(R.drawable.face_male, userId);
        // The URL slot is cleared up front, so a reused view does not keep an earlier user's URL
        // when this user ends on the resource or text tier.
        imageView.setTag(R.drawable.face_famale, "");
        
        // Status is read once and reused by whichever tier runs; a null status is treated the same
        // as offline.
        AotImUserStatusInfo statusInfo = ImStatusCacheManager.getInstance().getStatus(userId);
        UserImageBean userImage = UserImageCacheManager.getInstance().getUserImage(userId);
        if (userImage != null)
        {// 系统图片
            // A nonzero resource id wins over any picUrl the bean may also carry.
            if (userImage.getDefaultImgResId() != 0)
            {// 默认系统图标
                if (statusInfo != null && statusInfo.isOnLine())
                {//在线
                	ImageLoader.getInstance().displayImage("drawable://" + userImage.getDefaultImgResId(), imageView, SimbaApplication.headerNoDisckCacheOptions);
                }
                else
                {//离线
                	ImageLoader.getInstance().displayImage("drawable://" + userImage.getDefaultImgResId(), imageView, SimbaApplication.headerGrayOptions);
                }
                return;
            }
            else if (!TextUtil.isEmpty(userImage.picUrl))
            {//URl图片方式,缓存
                // Reached only when the resource id is 0 and TextUtil reports picUrl non-empty;
                // otherwise control drops to the text tier. Only this tier writes the URL tag.
                imageView.setTag(R.drawable.face_famale,userImage.picUrl);
                if (statusInfo != null && statusInfo.isOnLine())
                {//在线
                    ImageLoader.getInstance().displayImage(userImage.picUrl, imageView, SimbaApplication.headerOptions);
                }
                else
                {//离线
                    ImageLoader.getInstance().displayImage(userImage.picUrl, imageView, SimbaApplication.headerGrayOptions);
                }
                return;
            }
        }
        
        //默认使用name名字首字母作为头像
        UserInfoBean user =UserCacheManager.getInstance().getUserInfoByUserId(userId);
        // A null or "" name is replaced by the nickname. For example, displayImage(v, 42) with no
        // image bean requests TEXTDRAWABLE + "://" plus user 42's nickname. The user lookup above
        // runs even when a name was supplied.
        if(nm ==null || "".equals(nm)){
            nm =user.getNickName();
        }
        if (statusInfo != null && statusInfo.isOnLine()){//在线
        	ImageLoader.getInstance().displayImage(SimbaImageDownloader.TEXTDRAWABLE + "://" + nm, imageView, SimbaApplication.headerNoDisckCacheOptions);
        }
        else
        {//离线
        	ImageLoader.getInstance().displayImage(SimbaImageDownloader.TEXTDRAWABLE + "://" +nm, imageView, SimbaApplication.headerGrayOptions);
        }
    }
    
    /**
     * 显示非灰色图片
     * @param imageView
     * @param userId
     * @param nm
     */
    public static void displayUnGrayImage(ImageView imageView,int userId,String nm){
        // Uses headerOptions for the picture-URL tier.
        displayUnGrayImage(imageView, userId, nm, SimbaApplication.headerOptions);
    }
    
    /**
     * Passes no name, so the text fallback reads the nickname from UserCacheManager.
     */
    public static void displayUnGrayImage(ImageView imageView,int userId){
        displayUnGrayImage(imageView, userId, null, SimbaApplication.headerOptions);
    }
    
    /**
     * Follows the same tier order as displayImage, but ignores IM status and never writes the
     * user-id tag. The options argument affects only the picture-URL tier; the resource and text
     * tiers always use headerNoDisckCacheOptions.
     */
    public static void displayUnGrayImage(ImageView imageView,int userId,String nm,DisplayImageOptions options){
        UserImageBean userImage = UserImageCacheManager.getInstance().getUserImage(userId);
        if (userImage != null)
        {// 系统图片
            if (userImage.getDefaultImgResId() != 0)
            {// 默认系统图标
            	ImageLoader.getInstance().displayImage("drawable://" + userImage.getDefaultImgResId(), imageView, SimbaApplication.headerNoDisckCacheOptions);
                return;
            }
            else if (!TextUtil.isEmpty(userImage.picUrl))
            {//URl图片方式,缓存
                imageView.setTag(R.drawable.face_famale,userImage.picUrl);
                ImageLoader.getInstance().displayImage(userImage.picUrl, imageView,options);
                return;
            }
        }
        
        // Unlike displayImage, a non-empty nm here skips the user lookup entirely; only an empty
        // nm consults UserCacheManager.
        if(!TextUtil.isEmpty(nm)){
            ImageLoader.getInstance().displayImage(SimbaImageDownloader.TEXTDRAWABLE + "://" + nm, imageView, SimbaApplication.headerNoDisckCacheOptions);
        }else{
            UserInfoBean user =UserCacheManager.getInstance().getUserInfoByUserId(userId);
            ImageLoader.getInstance().displayImage(SimbaImageDownloader.TEXTDRAWABLE + "://" + user.getNickName(), imageView, SimbaApplication.headerNoDisckCacheOptions);
        }
    }

    /**
     * 显示群的系统图标
     * @param imageView
     * @param picId
     */
    public static void displayGroupSystemIcon(ImageView imageView,int picId){
    	// Ids 1 to 7 pick face_group1 to face_group7. Any other value, including 0 or a negative,
    	// shows the generic face_group icon.
    	switch(picId){
			case 1:
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.face_group1, imageView, SimbaApplication.discussionOptions);
				break;
			case 2:
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.face_group2, imageView, SimbaApplication.discussionOptions);
				break;
			case 3:
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.face_group3, imageView, SimbaApplication.discussionOptions);
				break;
			case 4:
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.face_group4, imageView, SimbaApplication.discussionOptions);
				break;
			case 5:
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.face_group5, imageView, SimbaApplication.discussionOptions);
				break;
			case 6:
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.face_group6, imageView, SimbaApplication.discussionOptions);
				break;
			case 7:
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.face_group7, imageView, SimbaApplication.discussionOptions);
				break;
			default:
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.face_group, imageView, SimbaApplication.discussionOptions);
				break;
	    	}
    }
    
    /**
     * 显示群的系统图标
     * @param picId
     * @return Bitmap
     */
    public static Bitmap getGroupSystemIcon(int picId){
    	// Starts at the generic icon, so an id outside 1 to 7 keeps it through the default branch.
    	int resid = R.drawable.face_group;
    	
    	switch(picId){
			case 1:
				resid = R.drawable.face_group1;
				break;
			case 2:
				resid = R.drawable.face_group2;
				break;
			case 3:
				resid = R.drawable.face_group3;
				break;
			case 4:
				resid = R.drawable.face_group4;
				break;
			case 5:
				resid = R.drawable.face_group5;
				break;
			case 6:
				resid = R.drawable.face_group6;
				break;
			case 7:
				resid = R.drawable.face_group7;
				break;
			default:
				break;
    	}
    	// Decodes synchronously on the calling thread through the application context. This
    	// bypasses ImageLoader and its caches, so every call decodes a new Bitmap.
    	return BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(),resid);
    }
    
    /**
     * 显示相应的文件类型图标
     * 
     * @param imageView
     * @param fileName
     */
    public static void displayFileTypeIcon(ImageView imageView,String fileName){
    	// Each FileHelper type picks a drawable: 2 image, 3 and 7 text, 4 music, 5 apk, 6 rar, 8
    	// video. Types 0 and 1 and any other value fall back to the default icon.
    	int fileType = FileHelper.analyzeFileType(fileName);
    	switch(fileType){
    		case 0:
    			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.i_common_offlinefiletype_default, imageView, SimbaApplication.drawobleoptions);
    			break;
    		case 1:
    			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.i_common_offlinefiletype_default, imageView, SimbaApplication.drawobleoptions);
    			break;
    		case 2:
    			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.i_common_offlinefiletype_img, imageView, SimbaApplication.drawobleoptions);
    			break;
    		case 3:
    			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.i_common_offlinefiletype_txt, imageView, SimbaApplication.drawobleoptions);
    			break;
    		case 4:
    			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.i_common_offlinefiletype_music, imageView, SimbaApplication.drawobleoptions);
    			break;
    		case 5:
    			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.i_common_offlinefiletype_apk, imageView, SimbaApplication.drawobleoptions);
    			break;
    		case 6:
    			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.i_common_offlinefiletype_rar, imageView, SimbaApplication.drawobleoptions);
    			break;
    		case 7:
    			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.i_common_offlinefiletype_txt, imageView, SimbaApplication.drawobleoptions);
    			break;
    		case 8:
    			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.i_common_offlinefiletype_video, imageView, SimbaApplication.drawobleoptions);
    			break;
    		default:
    			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.i_common_offlinefiletype_default, imageView, SimbaApplication.drawobleoptions);
    			break;
    	}
    }
    
    /**
     * 显示系统助手图标
     * @param imageView
     */
    public static void displaySystemMsgIcon(ImageView imageView){
    	ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_sysmessage, imageView, SimbaApplication.headerOptions);
    }
    
    /**
     * 显示系统讨论组图标
     * @param imageView
     */
    public static void displayDiscussionImage(ImageView imageView,int gid){
        ImageLoader.getInstance().displayImage("discussion://"+gid, imageView, SimbaApplication.discussionOptions);
    }
    
    /**
     * 显示我的设备消息图标
     * @param imageView
     */
    public static void displayMyDeviceImage(ImageView imageView){
    	ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_mydevice, imageView, SimbaApplication.deviceOptions);
    }
    
    /**
     * 显示部门系统的图标
     * @param imageView
     */
    public static void displayDepartSystemIcon(ImageView imageView){
    	ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_group, imageView, SimbaApplication.headerOptions);
    }
    
    /**
     * 显示通知消息图标
     * @param imageView
     */
    public static void displayNoticeMsgIcon(ImageView imageView){
    	ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_notice, imageView, SimbaApplication.headerOptions);
    }
    
    /**
     * 显示sd图片
     * 
     * @param imageView
     * @param filepath
     */
    public static void displaySDImage(ImageView imageView,String filepath){
    	// An empty path returns without touching the view, which keeps whatever it showed before.
    	if(!TextUtil.isEmpty(filepath)){
    		ImageLoader.getInstance().displayImage("file://" + filepath, imageView, SimbaApplication.options);
    	}
    }
    
    /**
     * 显示我的设备的图标
     * @param imageView
     * @param type 设备类型
     */
    public static void displayMyDeviceIcon(ImageView imageView,int type){
        
        // Type 2 shows the PC icon and 4 the Android icon. Types 1 and 3 and every other value
        // show the generic ic_mydevice icon.
        switch(type){
            case 1:
            	ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_mydevice, imageView, SimbaApplication.deviceOptions);
                break;
            case 2:
            	ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_device_pc, imageView, SimbaApplication.deviceOptions);
                break;
            case 4:
            	ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_device_android, imageView, SimbaApplication.deviceOptions);
                break;
            default:
            	ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_mydevice, imageView, SimbaApplication.deviceOptions);
            
        }
    }
    
    /**
     * 显示登录状态的图标
     * @param imageView
     * @param userId
     */
    public static void displayLoginModeImage(ImageView imageView, int userId)
    {
        // The bitmap and background are cleared first, so a recycled view starts blank before any
        // status badge is chosen.
        AotImUserStatusInfo status = ImStatusCacheManager.getInstance().getStatus(userId);
        imageView.setImageBitmap(null);
        imageView.setBackgroundDrawable(null);
        if (status != null && status.isOnLine())
        {
            // LoginType 1 picks a badge from Status, while 2 and 4 set fixed badges whatever
            // Status holds. Any other LoginType leaves the view blank with its earlier visibility.
            switch (status.LoginType)
            {
                case 1:// PC登录
                    // Status 0 shows no image but makes the view visible, and 1 and 2 show the
                    // busy and leave badges. Any other Status leaves the view blank with its
                    // visibility unchanged.
                    switch (status.Status)
                    {
                        case 0:
                            imageView.setImageBitmap(null);
                            imageView.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.status_busy);
                            break;
                        case 2:
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.status_leave);
                            break;
                    }
                    break;
                case 4:// android登录
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.status_android);
                    break;
                case 2:// iphone登录
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.status_iphone);
                    break;
            }
        }
        else
        {
            // A missing or offline status hides the view with INVISIBLE, so it still takes its
            // layout space.
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 显示sd卡文件图片
     * @param imageView
     * @param filepath
     */
    public static void displaySDFileImage(ImageView imageView,String filepath,String mFileName){
        int fileType = FileHelper.analyzeFileType(mFileName);
        // 2:图片 5:apk
        if(fileType==2){
        	ImageLoader.getInstance().displayImage("file://" + filepath, imageView,fileIconOptions);
        }else if(fileType==5){
        	ImageLoader.getInstance().displayImage("apk://" + filepath, imageView,fileIconOptions);
        }else{
            // Clears the view's single-key tag before falling back to the static type icon.
            imageView.setTag(null);
            SimbaImageLoader.displayFileTypeIcon(imageView, mFileName);
        }
    }
    
    /**
     * Routes types exactly as displaySDFileImage does, but image and apk files use
     * fileIconRoundOptions.
     */
    public static void displaySDFileRoundImage(ImageView imageView,String filepath,String mFileName){
        int fileType = FileHelper.analyzeFileType(mFileName);
        if(fileType==2){
        	ImageLoader.getInstance().displayImage("file://" + filepath, imageView,fileIconRoundOptions);
        }else if(fileType==5){
        	ImageLoader.getInstance().displayImage("apk://" + filepath, imageView,fileIconRoundOptions);
        }else{
            imageView.setTag(null);
            SimbaImageLoader.displayFileTypeIcon(imageView, mFileName);
        }
    }
    
    /**
     * Only image (2) and apk (5) files are loaded. Every other type returns without changing the
     * view, unlike displaySDFileImage, which shows a type icon.
     */
    public static void displaySDImgAndApkFile(ImageView imageView,String filepath,String mFileName){
    	int fileType = FileHelper.analyzeFileType(mFileName);
    	
    	if(fileType==2){
    		ImageLoader.getInstance().displayImage("file://" + filepath, imageView,fileIconOptions);
    	}else if(fileType==5){
    		ImageLoader.getInstance().displayImage("apk://" + filepath, imageView,fileIconOptions);
    	}
    }

    /**
     * 根据用户ID获取图片Bitmap
     * @param userId
     * @return
     */
    public static Bitmap getBitmapByUserId(int userId){
        // Delegates with no name, so the text avatar uses the cached nickname, or face_male when
        // that is empty.
        return getBitmapByUserId(userId,null);
    }
    
    /**
     * 根据用户ID获取图片Bitmap
     * @param userId
     * @return
     */
    public static Bitmap getBitmapByUserId(int userId,String nm)   {
        // Builds an avatar bitmap synchronously without an ImageView. It follows displayImage's
        // tier order but searches ImageLoader's caches by hand instead of starting a load.
        Bitmap bitmap =null;
        try
        {
            UserImageBean userImage = UserImageCacheManager.getInstance().getUserImage(userId);
            if (userImage != null)
            {// 系统图片
                if (userImage.getDefaultImgResId() != 0)
                {// 默认系统图标
                    bitmap = BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(),userImage.getDefaultImgResId());
                    return bitmap;
                }
                else if (!TextUtil.isEmpty(userImage.picUrl))
                {// 1、内存缓存
                    // The memory cache is checked first using the raw picUrl as key; a recycled
                    // bitmap counts as a miss and falls through to disk.
                    bitmap = ImageLoader.getInstance().getMemoryCache().get(userImage.picUrl);
                    if (bitmap != null && !bitmap.isRecycled()){
                        return bitmap;
                    }
                    // 2.磁盘缓存
                    File imageFile = ImageLoader.getInstance().getDiskCache().get(userImage.picUrl);
                    // A disk hit is decoded and put back into the memory cache under picUrl, so a
                    // later call returns at the memory step. A missing file, or one that fails to
                    // decode, falls through to the text tiers.
                    if (imageFile != null){
                        bitmap = BitmapFactory.decodeFile(imageFile.getPath());
                        if (bitmap != null){
                            ImageLoader.getInstance().getMemoryCache().put(userImage.picUrl, bitmap);
                            return bitmap;
                        }
                    }
                }
            }
            
            //默认使用名字生成头像
            if(!TextUtil.isEmpty(nm)){
                // Reached when there is no resource id and no cached picture, including a picUrl
                // never downloaded. A given name wins, then the nickname, then the face_male
                // drawable.
                bitmap = TextDrawableUtil.createBitmap(nm);
            }else{
                UserInfoBean user =UserCacheManager.getInstance().getUserInfoByUserId(userId);
                if(!TextUtil.isEmpty(user.getNickName())){
                    bitmap = TextDrawableUtil.createBitmap(user.getNickName());
                }else{
                    bitmap = BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(),R.drawable.face_male);
                }
            }
        } catch (Exception e)  {  
            e.printStackTrace();  
        } catch (Error e){  
            e.printStackTrace();  
        } 
        // Both Exception and Error are caught, so a failure such as OutOfMemoryError while
        // decoding does not propagate. The method returns whatever bitmap was assigned before the
        // failure, often null.
        return bitmap;
    }
}
