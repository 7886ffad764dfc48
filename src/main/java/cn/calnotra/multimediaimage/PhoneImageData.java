package cn.calnotra.multimediaimage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.CursorLoader;
import android.database.Cursor;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import cn.calnotra.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PhoneImageData {
	
	final String TAG = "PhoneImageData";
	
	/**
	 * Created lazily by the first getInstance call and reused afterwards.
	 */
	public static PhoneImageData instance = null;

	/**
	 * Stays null until the first image is added, so getImageCatalogBeans returns null when no
	 * image has ever been found.
	 */
	private List<ImageCatalogBean> mBuckets;
	private HashMap<String, ArrayList<String>> mImageUrls = null;
	private HashMap<String, Integer> mUrlCountMap = null;
	
	private Set<String> mSelectSet = null;
	
	/**
	 * Selection cap: addImageUrl and toggleImageUrl refuse to add once the set holds 8 URLs.
	 */
	final int MAX_IMAGE_COUNT = 8;
	
	final String[] columns = new String[] { 
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.DATA ,BaseColumns._ID};
	/**
	 * With newest first, the first path seen for a folder is its newest image, and that path
	 * becomes the folder's mImagePath.
	 */
	final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";

	private PhoneImageData() {
		mSelectSet = new HashSet<String>();
		mUrlCountMap = new HashMap<String, Integer>();
		mImageUrls = new HashMap<String, ArrayList<String>>();
	}
	
	public static PhoneImageData getInstance(){
		if(instance==null){
			instance = new PhoneImageData();
		}
		return instance;
	}
	
	/**
	 * 通过ContentProvider加载手机存储的图片
	 * @param context
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void init(Activity context) {
		
		// Clearing first makes a repeated init rebuild the index instead of appending to it; the
		// selection set is left as it is.
		if(mImageUrls != null)
			mImageUrls.clear();
		
		if(mBuckets != null){
			mBuckets.clear();
		}
		
		if(mUrlCountMap != null){
			mUrlCountMap.clear();
		}
		
		// loadInBackground is called directly here, so the query runs on the thread that called
		// init.
		Cursor imagecursor = new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, orderBy).loadInBackground();
		
		for (int i = 0; i < imagecursor.getCount(); i++) {
			imagecursor.moveToPosition(i);
			int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int bucketColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			// getColumnIndex returns -1 for a column the cursor lacks, and such rows are skipped.
			if(dataColumnIndex !=-1 && bucketColumnIndex !=-1){
				String key = imagecursor.getString(bucketColumnIndex);
				String value = imagecursor.getString(dataColumnIndex);
				addToImageMap(key,value);
			}
		}

		imagecursor.close();
	}
	
	/**
	 * Example: rows (Camera, a), (Camera, b), (Download, c) give path lists {Camera: [a, b],
	 * Download: [c]}, buckets [Camera with path a, Download with path c] and counts {Camera: 2,
	 * Download: 1}.
	 */
	private void addToImageMap(String key,String value){
		if (mImageUrls.containsKey(key)) {
			ArrayList<String> tempList = mImageUrls.get(key);
			tempList.add(value);
			if(mUrlCountMap.containsKey(key)){
				int count = mUrlCountMap.get(key);
				mUrlCountMap.put(key, count+1);
			}
		} else {
			ArrayList<String> tempList = new ArrayList<String>();
			tempList.add(value);
			
			mImageUrls.put(key, tempList);
			
			ImageCatalogBean mImageCatalog = new ImageCatalogBean();
			mImageCatalog.mFileName = key;
			mImageCatalog.mImagePath = value;
			if(mBuckets==null)
				mBuckets = new ArrayList<ImageCatalogBean>();
			mBuckets.add(mImageCatalog);
			
			mUrlCountMap.put(key,1);
		}
	}

	/**
	 * Sorts the names in natural String order and wraps each one in a bean that has only mFileName
	 * set.
	 */
	private static List<ImageCatalogBean> setToOrderedStringArray(Set<String> list){
		List<String> tempList = new ArrayList<String>(list);
		List<ImageCatalogBean> tempImageCatalogs = new ArrayList<ImageCatalogBean>();
		Collections.sort(tempList);
		Iterator<String> iterator = tempList.iterator();
		while(iterator.hasNext()){
			ImageCatalogBean mCatalogBean = new ImageCatalogBean();
			mCatalogBean.mFileName = iterator.next();
			tempImageCatalogs.add(mCatalogBean);
		}
		return tempImageCatalogs;
	}
	
	public List<ImageCatalogBean> getImageCatalogBeans(){
		return mBuckets;
	}
	
	/**
	 * 获取相对应文件夹下的图片数量
	 * @param filename
	 * @return
	 */
	public int getImageCount(String filename){
		// Returns 0 for a null or unknown folder name.
		int count=0;
		if(filename != null)
			if(mUrlCountMap.containsKey(filename))
				count = mUrlCountMap.get(filename);
		return count;
	}
	
	/**
	 * 获取文件夹下的所有图片路径
	 * @param filename
	 * @return
	 */
	public String[] getImageUrls(String filename){
		String[] returnimageurls = null;
		
		if(!TextUtil.isEmpty(filename) && mImageUrls.containsKey(filename)){
			List<String> imageurls = mImageUrls.get(filename);
			if(imageurls!=null){
				returnimageurls = new String[imageurls.size()];
				imageurls.toArray(returnimageurls);
				
				for(int i=0,len=returnimageurls.length;i<len;i++){
					returnimageurls[i] = "file://" + returnimageurls[i]; // ImageLoader有效的Uri
				}
			}
		}
		
		return returnimageurls;
	}
	
	/**
	 * 获取选定的图片路径
	 * @return
	 */
	public String[] getSelectImageUrls(){
		String[] returnimageurls = null;
		// Returns null when nothing is selected, and callers check for that.
		if(mSelectSet.size()>0){
			returnimageurls =new String[mSelectSet.size()];
			mSelectSet.toArray(returnimageurls);
		}
		return returnimageurls;
	}
	
	public String[] getSelectImageUrls2(){
		String[] returnimageurls = null;
		if(mSelectSet.size()>0){
			returnimageurls =new String[mSelectSet.size()];
			mSelectSet.toArray(returnimageurls);
			// count is the write index, so the stripped paths are written back into the same
			// array, front to back.
			int count = 0;
			
			for (String url : returnimageurls) {
				if(url.length()>8){
					returnimageurls[count++] = url.substring(7); // drops the "file://" that getImageUrls put before the path
				}
			}
			
		}
		return returnimageurls;
	}
	
	public void addImageUrl(String url){
		// Duplicate URLs and any addition beyond the cap are ignored without notice.
		if(MAX_IMAGE_COUNT>mSelectSet.size() && !mSelectSet.contains(url)){
			mSelectSet.add(url);
		}
	}
	
	public void removeImageUrl(String url){
		if(mSelectSet.contains(url)){
			mSelectSet.remove(url);
		}
	}
	
	public void clear(){
		mSelectSet.clear();
	}
	
	public int getSelectUrlCount(){
		return mSelectSet.size();
	}
	
	/**
	 * Returns false only when an add is refused because the cap is reached; a removal returns
	 * true.
	 */
	public boolean toggleImageUrl(String url){
		boolean returnflag = true;
		if(!mSelectSet.contains(url)){
			if(MAX_IMAGE_COUNT>mSelectSet.size()){
				mSelectSet.add(url);
			}else{
				returnflag = false;
			}
		}else{
			mSelectSet.remove(url);
		}
		return returnflag;
	}
	
	public boolean hasSelectImageUrl(String url){
		// A null or empty URL reports false without consulting the set.
		if(!TextUtil.isEmpty(url))
			return mSelectSet.contains(url);
		
		return false;
	}
}
