/*
 * Full-screen pager that previews the image URLs passed in "imgUrls" and lets the user add or
 * remove the visible image from the selection shared in PhoneImageData. onCreate runs
 * initComponent, initEvent, initData and then initComponentValue; the last step needs both the
 * views and the URLs. currentid follows the visible page and decides which URL the header select
 * button toggles. The first page shown is the entry equal to the "imgUrl" extra, or the last page
 * when nothing matches. The RESULT_OK sent on confirm carries no data, because the caller reads
 * the selection from the singleton.
 */
package cn.calnotra.multimediaimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaBaseActivity;
import cn.calnotra.view.HackyViewPager;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import uk.co.senab.photoview.PhotoView;

public class PreviewImageActivity extends SimbaBaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
    private ViewPager mViewPager;
    
    protected ImageView mLeftBtn;
    protected ImageView mSelectStatusImg;
    protected Button mSureBtn;
    
    protected DisplayImageOptions options;
    
    private String url ="";
    private String[] urls = null;
    private int count=1;
    /**
     * Stays -1 unless an entry of urls equals url.
     */
    private int index=-1;
    
    private int currentid=0; //当前展示的图片id
    
    private TextView mTitleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_imagepager);
        
        // Releases bitmaps cached in memory by the previous screen before the pager starts loading
        // full images.
        ImageLoader.getInstance().getMemoryCache().clear();
        
        initComponent();
        initEvent();
        initData();
        
        initComponentValue();
    }
    
    public void initData(){
    	url = getIntent().getStringExtra("imgUrl");
    	 urls = getIntent().getStringArrayExtra("imgUrls");
    	 // With no URLs the screen is closed, and the adapter's getCount treats a null array as
    	 // zero pages.
    	 if(urls==null || urls.length==0){
    		 onBackPressed();
    	 }
    	 
    	 // Every page shows the same placeholder while loading, for an empty URI and on failure;
    	 // images are cached in memory and on disk, downsampled by powers of two, and decoded as
    	 // RGB_565 at two bytes per pixel.
    	 options = new DisplayImageOptions.Builder()
 		.showImageOnLoading(R.drawable.image_download) //设置图片在下载期间显示的图片
 		.showImageForEmptyUri(R.drawable.image_download)//设置图片Uri为空或是错误的时候显示的图片
 		.showImageOnFail(R.drawable.image_download)  //设置图片加载/解码过程中错误时候显示的图片
 		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
 		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
 		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//设置图片以如何的编码方式显示
 		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
 		.build();//构建完成
    }

    @Override
	protected void initComponent() {
    	super.initComponent();
    	
    	mLeftBtn = (ImageView)findViewById(R.id.header_btn_left);
    	mSelectStatusImg = (ImageView)findViewById(R.id.header_btn_right);
        mViewPager = (HackyViewPager) findViewById(R.id.previewimage_hackyViewpager);
        mSureBtn = (Button)findViewById(R.id.previewimage_btn_sure);
        
        mTitleText = (TextView)findViewById(R.id.header_text_title);
        
        // The header icon starts in the selected state; page changes and taps then set it from the
        // shared selection.
        mSelectStatusImg.setImageResource(R.drawable.icon_select_img_status_pressed);
	}
    
    protected void displayTitleText(){
    	if(urls!=null){
    		// With currentid 1 and 5 URLs the title reads "(2/5)".
    		mTitleText.setText(String.format("(%s/%s)", currentid +1,urls.length));
    	}
    }
    
    @Override
	protected void initComponentValue() {
		super.initComponentValue();
		
		mViewPager.setAdapter(new SamplePagerAdapter(urls));
		
		displayTitleText();
		
		if(urls!=null) {
			count = urls.length;
			int i = 0;
			for(String str : urls){
				// Example: urls [a, b, c] with url "b" gives index 1, so the pager opens on the
				// second page.
				if(str!=null && str.equals(url)){
					index=i;
					break;
				}
				i++;
			}
			
			if(index!=-1){
				mViewPager.setCurrentItem(index);
				currentid = index;
			}else if(urls.length>0){
				// If url is null or matches no entry, the pager opens on the last image.
				mViewPager.setCurrentItem(urls.length-1);
				currentid = urls.length -1;
			}
		}
		showSelectCount();
	}
    
    @Override
	protected void initEvent() {
    	super.initEvent();
    	mViewPager.setOnPageChangeListener(this);
    	mLeftBtn.setOnClickListener(this);
    	mSelectStatusImg.setOnClickListener(this);
    	mSureBtn.setOnClickListener(this);
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		currentid = arg0;
		if(urls==null || urls.length==0) return;
		
		displayTitleText();
		// The icon mirrors whether this page's URL is in the shared selection.
		if(PhoneImageData.getInstance().hasSelectImageUrl(urls[arg0])){
			mSelectStatusImg.setImageResource(R.drawable.icon_select_img_status_pressed);
		}else{
			mSelectStatusImg.setImageResource(R.drawable.icon_select_img_status_normal);
		}
	}
	
	/**
	 * Builds one PhotoView per page as needed and removes it when the page is destroyed;
	 * isViewFromObject works because instantiateItem returns the view itself as the page key.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		
		public String[] urls;

		public SamplePagerAdapter(String[] newurls) {
			 urls = newurls;
        }

        @Override
        public int getCount() {
        	return urls==null?0:urls.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            String uri = urls[position];
            
            ImageLoader.getInstance().displayImage(uri, photoView,options);
            
            container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            
            photoView.setOnClickListener(PreviewImageActivity.this);
            
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.header_btn_left:
			finish();
			break;
		case R.id.header_btn_right:
			if(urls!=null && urls.length!=0){
				// Checking the selection again after the toggle leaves the icon unselected when an
				// add was refused at the cap.
				PhoneImageData.getInstance().toggleImageUrl(urls[currentid]);
				if(PhoneImageData.getInstance().hasSelectImageUrl(urls[currentid])){
					mSelectStatusImg.setImageResource(R.drawable.icon_select_img_status_pressed);
				}else{
					mSelectStatusImg.setImageResource(R.drawable.icon_select_img_status_normal);
				}
				
				showSelectCount();
			}
			break;
		case R.id.previewimage_btn_sure:
			// A confirm with nothing selected is ignored.
			if(PhoneImageData.getInstance().getSelectUrlCount()>0){
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
	
	/**
	 * At zero the button is disabled and shows no number; with 3 selected it reads "完成(3)".
	 */
	public void showSelectCount(){
		int count = PhoneImageData.getInstance().getSelectUrlCount();
		if(count==0){
			mSureBtn.setText("完成");
			mSureBtn.setEnabled(false);
		}else{
			mSureBtn.setEnabled(true);
			mSureBtn.setText(String.format("完成(%s)",PhoneImageData.getInstance().getSelectUrlCount()));
		}
	}
}
