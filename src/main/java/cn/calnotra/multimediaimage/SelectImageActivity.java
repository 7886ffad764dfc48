package cn.calnotra.multimediaimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class SelectImageActivity extends SimbaHeaderActivity implements View.OnClickListener{
	
	protected GridView mGridView = null;
	protected DisplayImageOptions options;

	protected Button mPreviewBtn;
	protected Button mSureBtn;
	
	protected String mFilename =null;
	protected String[] mImageUrls = null;
	protected ImageAdapter mImageAdapter;
	
	/**
	 * Called by cell clicks after a toggle that succeeded, so the confirm button's count stays
	 * current.
	 */
	protected ImageSelectChangeListener mImageSelectChangeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimage);
		
		ImageLoader.getInstance().getMemoryCache().clear();
		
		initComponent();
		initEvent();
		initData();
		initComponentValue();
		
		setNoSwipBackEnabled();
	}
	
	@Override
	protected void initComponentValue() {
		mTitleText.setText(TextUtil.getFliteStr(mFilename));
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mGridView = (GridView)findViewById(R.id.selectimage_grid);
		mPreviewBtn = (Button)findViewById(R.id.selectimage_btn_preview);
		mSureBtn = (Button)findViewById(R.id.selectimage_btn_sure);
		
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
	protected void onResume() {
		super.onResume();
		// Brings the confirm button up to date with the shared selection whenever this screen
		// returns to the front.
		displaySelectImageCount();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		displaySelectImageCount();
		// Cells are redrawn so their select icons match changes made in the preview.
		mImageAdapter.notifyDataSetChanged();
	}
	
	public void displaySelectImageCount(){
		int size = PhoneImageData.getInstance().getSelectUrlCount();
		if(size>0){
			// With 4 selected the button reads "完成(4)"; with none it is disabled and shows the
			// plain finish text.
			mSureBtn.setText("完成(" + PhoneImageData.getInstance().getSelectUrlCount() + ")");
			mSureBtn.setEnabled(true);
		}else{
			mSureBtn.setText(R.string.finish);
			mSureBtn.setEnabled(false);
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		mImageSelectChangeListener = new ImageSelectChangeListener(){

			@Override
			public void changeSelectStatus(String url) {
				displaySelectImageCount();
			}
			
		};
		
		applyScrollListener();
		mPreviewBtn.setOnClickListener(this);
		mSureBtn.setOnClickListener(this);
	}
	
	private void applyScrollListener() {
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }
	
	protected void initData(){
		mFilename=getIntent().getStringExtra("filename");
		// An unknown folder gives null, and the adapter then reports zero cells.
		mImageUrls = PhoneImageData.getInstance().getImageUrls(mFilename);
		mImageAdapter = new ImageAdapter();
		mGridView.setAdapter(mImageAdapter);
	}
	
	/**
	 * Each recycled cell keeps one listener, which getView points at the cell's current URL and
	 * status icon; until that happens, clicks do nothing.
	 */
	class ImageOnClickListener implements View.OnClickListener{
		
		ImageView selectStatusImageView;
		String url;
		
		ImageOnClickListener() {};
		
		ImageOnClickListener(ImageView imageview,String imagepath){
			selectStatusImageView = imageview;
			url = imagepath;
		}

		public void setSelectStatusImageView(ImageView selectStatusImageView,String imagepath) {
			 this.selectStatusImageView = selectStatusImageView;
			 url = imagepath;
		}

		@Override
		public void onClick(View view) {
			if(selectStatusImageView!=null){
				// false means the cap was reached and the URL was not added, so the toast names
				// the cap.
				boolean flag = PhoneImageData.getInstance().toggleImageUrl(url);
				if(!flag){
					ToastUtils.display(getActivity(), "一次最多只能发送"+PhoneImageData.getInstance().MAX_IMAGE_COUNT+"张图片!");
				}
				if(PhoneImageData.getInstance().hasSelectImageUrl(url))
					selectStatusImageView.setImageResource(R.drawable.icon_select_img_status_pressed);
				else
					selectStatusImageView.setImageResource(R.drawable.icon_select_img_status_normal);
				
				// The callback runs after every successful toggle, removals included, but not
				// after a refused add.
				if(flag && mImageSelectChangeListener != null){
					mImageSelectChangeListener.changeSelectStatus(url);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.selectimage_btn_preview:
			String[] urls = PhoneImageData.getInstance().getSelectImageUrls();
			if(urls!=null && urls.length>0){
				Intent intent=new Intent(this,PreviewImageActivity.class);
				intent.putExtra("imgUrls", urls);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.selectimage_btn_sure:
			if(PhoneImageData.getInstance().getSelectUrlCount()>0){
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The preview's confirm also closes this screen, and clears the memory cache on the way
		// out.
		if(resultCode==RESULT_OK)
		{
			setResult(RESULT_OK);
			ImageLoader.getInstance().getMemoryCache().clear();
			finish();
		}
	}
	
	public class ImageAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;

		ImageAdapter() {
			 inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return mImageUrls==null?0:mImageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			// Cells read mImageUrls directly, so no item object is returned here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			View view = convertView;
			final ViewHolder holder;
			// A new cell is inflated and wired once and then reused through its ViewHolder tag
			// when the grid recycles it.
			if (view == null) {
				view = inflater.inflate(R.layout.adapter_selectimage_item, container, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = ((ImageView) view.findViewById(R.id.select_img));
				holder.selectStatusImageView = ((ImageView) view.findViewById(R.id.select_img_status));
				holder.mOnClickListener = new ImageOnClickListener();
				holder.imageView.setOnClickListener(holder.mOnClickListener);
				holder.selectStatusImageView.setOnClickListener(holder.mOnClickListener);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			ImageLoader.getInstance().displayImage(mImageUrls[position], holder.imageView, options);
			
			// Without rebinding, a recycled cell would toggle the URL of the image it showed
			// before.
			holder.mOnClickListener.setSelectStatusImageView(holder.selectStatusImageView, mImageUrls[position]);
			if(PhoneImageData.getInstance().hasSelectImageUrl(mImageUrls[position]))
				holder.selectStatusImageView.setImageResource(R.drawable.icon_select_img_status_pressed);
			else
				holder.selectStatusImageView.setImageResource(R.drawable.icon_select_img_status_normal);
			
			return view;
		}
	}

	static class ViewHolder {
		ImageView imageView;
		ImageView selectStatusImageView;
		ImageOnClickListener mOnClickListener;
	}
	
	interface ImageSelectChangeListener{
		void changeSelectStatus(String url);
	}
}
