/*
 * Shows the device's image folders as a list, opens the image grid for the folder the user taps,
 * and returns the chosen image paths to whatever started this screen. onCreate runs initComponent,
 * initEvent and initData in that order, because the list and its adapter must exist before
 * listeners and data are attached to them. initData reloads the folder index in the PhoneImageData
 * singleton and empties any earlier selection. When the grid screen reports RESULT_OK,
 * onSelectFinish reads the selection from the singleton and returns it under IMAGE_PATH.
 */
package cn.calnotra.multimediaimage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.adapter.ImageCatalogAdapter;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class ImageCatalogActivity extends SimbaHeaderActivity {

	public final static String IMAGE_PATH = "path";  //返回图片列表
	protected ListView mListView;
	protected ImageCatalogAdapter mAdapter;

	@Override
	protected void initComponent() {
		super.initComponent();
		mListView = (ListView) findViewById(R.id.imagecatalog_list);
		
		// Empties the shared ImageLoader's memory cache, so bitmaps held from earlier screens are
		// released before this list loads.
		ImageLoader.getInstance().getMemoryCache().clear();

		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setDivider(null);
		mAdapter = new ImageCatalogAdapter(this);
		mListView.setAdapter(mAdapter);

		mTitleText.setText(R.string.personal_photo_album);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		applyScrollListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position whose item is null is ignored and opens nothing.
				if(mAdapter.getItem(position)!=null){
					ImageCatalogBean bean = (ImageCatalogBean) mAdapter.getItem(position);
					Intent intent = new Intent(ImageCatalogActivity.this,SelectImageActivity.class);
					// SelectImageActivity reads the folder name from "filename" and uses it as the
					// key into PhoneImageData's per-folder path lists.
					intent.putExtra("filename", bean.mFileName);
					startActivityForResult(intent, 0);
				}
			}
			
		});
	}
	
	private void applyScrollListener() {
		// The two true flags make the loader pause image loading while the list scrolls and while
		// it flings.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	protected void initData() {
		PhoneImageData.getInstance().init(this);
		// Each visit to the catalog starts with an empty selection.
		PhoneImageData.getInstance().clear();
		mAdapter.setList(PhoneImageData.getInstance().getImageCatalogBeans());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagecatalog);
		initComponent();
		initEvent();
		initData();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			onSelectFinish();
		}
	}
	
	protected void onSelectFinish(){
		Intent intent = new Intent();
		intent.putExtra(IMAGE_PATH, PhoneImageData.getInstance().getSelectImageUrls2());
		setResult(RESULT_OK, intent);
		finish();
	}
}
