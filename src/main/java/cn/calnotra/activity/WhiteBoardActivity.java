/*
 * Hosts a drawing board whose toolbar opens a strip of six image slots, used either to pick a
 * stroke colour or a brush size; each pick is pushed into the GriffitiView through
 * changeToolBarExUI. onCreate must run initComponent before initComponentValue and initEvent,
 * because both use the views it looks up. The field mcurrentSelectTag records which strip mode is
 * open, and so decides what a slot tap changes. Pictures returned through onActivityResult become
 * the view's background. Sending renders the view to a JPEG on a worker thread, after which a
 * Handler closes the progress dialog and hands the saved path back as the activity result.
 */
package cn.calnotra.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calnotra.dialog.ChoosePicSourceDialog;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.image.Bitmaphelper;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.GriffitiView;
import cn.garvavan.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * @name WhiteBoardActivity
 * @desc 白板功能UI
 */
public class WhiteBoardActivity extends FragmentActivity implements View.OnClickListener{

	//打开相册、拍照的请求码
	public static final int CODE_ALBUM = 2013;
	/**
	 * Request code for a camera result: the intent data is not read, so the image location must be
	 * stored beforehand through setmImageUri.
	 */
	public static final int CODE_PHOTOS = 2014;
	/**
	 * Values of mcurrentSelectTag; only COLOR and BRUSH change behaviour, the others fall into
	 * empty cases in onSelectNone.
	 */
	private static final int SELECTTAG_COLOR = 1;
	private static final int SELECTTAG_BRUSH = 2;
	private static final int SELECTTAG_PIC = 3;
	private static final int SELECTTAG_CANCEL = 4;
	private static final int SELECTTAG_CLEAT = 5;
	private static final int SELECTTAG_NONE = 6;
	
	/**
	 * Stores the capture target that getImageFile reads once and then clears, so a second camera
	 * result without a new call finds null and is ignored.
	 */
	public void setmImageUri(Uri mImageUri) {
		this.mImageUri = mImageUri;
	}
	//白板View
	private GriffitiView griffitiView;
	private Uri mImageUri; 
	/**
	 * Six ARGB colour values; index i belongs to slot iv_select i and to the i-th entry of both
	 * colour icon arrays, so all of them must keep six entries to match lst_iv in
	 * changeToolBarExUI.
	 */
	public static final Integer[] mintColors ={0XFF000000,0XFFFF0000,0XFFF39C10, 0XFFD25300,0XFF26AE60 ,0XFF3498DB} ;
	
	/**
	 * Brush sizes passed to setSizeValue, index-aligned with the six slots and both brush icon
	 * arrays in the same way as the colours.
	 */
	public static final Integer[] mintBrushs ={6,9,12,16,20,24} ;
	
	/**
	 * Unselected colour icons; the selected versions below use the same order, and
	 * changeToolBarExUI picks between them per slot.
	 */
	Integer[] mintColors_img ={R.drawable.i_whiteboard_color0x0_0,R.drawable.i_whiteboard_color0xff_0,R.drawable.i_whiteboard_color0x109cf3_0,
							R.drawable.i_whiteboard_color0x53d2_0,R.drawable.i_whiteboard_color0x60ae26_0,
							R.drawable.i_whiteboard_color0xdb9834_0} ;
	Integer[] mintColors_imgselected ={R.drawable.i_whiteboard_color0x0_1,R.drawable.i_whiteboard_color0xff_1, R.drawable.i_whiteboard_color0x109cf3_1,
									 R.drawable.i_whiteboard_color0x53d2_1,R.drawable.i_whiteboard_color0x60ae26_1,
									R.drawable.i_whiteboard_color0xdb9834_1} ;
	/**
	 * Unselected brush icons, in the same order as mintBrushs.
	 */
	Integer[] mintBrushs_img ={R.drawable.i_whiteboard_brush10_0,R.drawable.i_whiteboard_brush14_0,R.drawable.i_whiteboard_brush18_0,
							R.drawable.i_whiteboard_brush24_0,R.drawable.i_whiteboard_brush28_0,R.drawable.i_whiteboard_brush32_0} ;
	Integer[] mintBrushs_imgselected ={R.drawable.i_whiteboard_brush10_1,R.drawable.i_whiteboard_brush14_1,R.drawable.i_whiteboard_brush18_1,
			R.drawable.i_whiteboard_brush24_1,R.drawable.i_whiteboard_brush28_1,R.drawable.i_whiteboard_brush32_1} ;
	
	/**
	 * Starts at NONE, so no strip mode is open and slot taps change neither position.
	 */
	int mcurrentSelectTag=SELECTTAG_NONE;
	/**
	 * Position 1 is preselected, so the initial colour is mintColors[1] even before the strip is
	 * opened.
	 */
	int mcurrentColorPosition=1;
	int mcurrentColor=mintColors[1];
	int mcurrentBrushPosition=0;
	/**
	 * Zero means no size applied yet; changeToolBarExUI replaces 0 with mintBrushs[0] before
	 * passing it to the view.
	 */
	int mcurrentBrush=0;
	
	
	
	//工具条
	TextView mTvSelectPic=null;
	TextView mTvSelectBrush=null;
	TextView mTvSelectColor=null;
	TextView mTvSelectCancel=null;
	TextView mTvSelectClear=null;
	//扩展选项框
	ImageView iv_select0=null;
	ImageView iv_select1=null;
	ImageView iv_select2=null;
	ImageView iv_select3=null;
	ImageView iv_select4=null;
	ImageView iv_select5=null;
	
	View mViewToolbarEX=null;
	
	/**
	 * Written by saveGraffiti on the worker thread only after the JPEG is written, then read by
	 * the handler; if saving fails it keeps its earlier value.
	 */
	private String filePath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_whiteboard);
		
		initComponent();
		
		initComponentValue();
		
		initEvent();
	}
	
	protected void initComponent() {

		mTvSelectBrush=(TextView)this.findViewById(R.id.whiteboard_tv_selectbrush);
		mTvSelectCancel=(TextView)this.findViewById(R.id.whiteboard_tv_selectcancel);
		mTvSelectClear=(TextView)this.findViewById(R.id.whiteboard_tv_selectclear);
		mTvSelectColor=(TextView)this.findViewById(R.id.whiteboard_tv_selectcolor);
		mTvSelectPic=(TextView)this.findViewById(R.id.whiteboard_tv_selectpic);
		
		mViewToolbarEX=this.findViewById(R.id.whiteboard_viewgroup_toolbarex);
		
		iv_select0=(ImageView)this.findViewById(R.id.whiteboard_iv_select0);
		iv_select1=(ImageView)this.findViewById(R.id.whiteboard_iv_select1);
		iv_select2=(ImageView)this.findViewById(R.id.whiteboard_iv_select2);
		iv_select3=(ImageView)this.findViewById(R.id.whiteboard_iv_select3);
		iv_select4=(ImageView)this.findViewById(R.id.whiteboard_iv_select4);
		iv_select5=(ImageView)this.findViewById(R.id.whiteboard_iv_select5);
		
		griffitiView=(GriffitiView)this.findViewById(R.id.whiteboard_griffitiView);
	}
	protected void initComponentValue() {
		mViewToolbarEX.setVisibility(View.GONE);
	}
	protected void initEvent() {
		View viewBack = this.findViewById(R.id.whiteboard_tv_back);
		viewBack.setOnClickListener(this);
		View viewSend = this.findViewById(R.id.whiteboard_tv_send);
		viewSend.setOnClickListener(this);
		
		mTvSelectBrush.setOnClickListener(this);
		mTvSelectCancel.setOnClickListener(this);
		mTvSelectClear.setOnClickListener(this);
		mTvSelectColor.setOnClickListener(this);
		mTvSelectPic.setOnClickListener(this);
		
		iv_select0.setOnClickListener(this);
		iv_select1.setOnClickListener(this);
		iv_select2.setOnClickListener(this);
		iv_select3.setOnClickListener(this);
		iv_select4.setOnClickListener(this);
		iv_select5.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {

		
		switch (v.getId()) {
		case R.id.whiteboard_tv_send:
			
			// A blank board only produces a toast, so no file is written and the activity stays
			// open.
			if(griffitiView.isEmpty())
			{
				ToastUtils.display(getBaseContext(), getResources().getString(R.string.note_for_noDraw));
			}else{
				// The dialog reference is kept in a field so the handler can dismiss it once the
				// worker has finished.
				pDialog = new ProgressDialogBuilder(WhiteBoardActivity.this);
				new Thread(){
					public void run() {
						saveGraffiti();
						
						// Sent whether or not saving succeeded; the handler ignores the message
						// contents and relies on filePath instead.
						handler.sendEmptyMessage(0);
					}
				}.start();
			}
			break;
		case R.id.whiteboard_tv_back:
			
			onBackPressed();
			break;
		// A slot tap updates the position for the open mode only, then changeToolBarExUI re-reads
		// the positions, swaps icons and reapplies colour and size to the view.
		case R.id.whiteboard_iv_select0:
			if(mcurrentSelectTag==SELECTTAG_COLOR){
				mcurrentColorPosition=0;
			}else if(mcurrentSelectTag==SELECTTAG_BRUSH){
				mcurrentBrushPosition=0;
			}
			changeToolBarExUI(mcurrentSelectTag);
			break;
		case R.id.whiteboard_iv_select1:
			if(mcurrentSelectTag==SELECTTAG_COLOR){
				mcurrentColorPosition=1;
			}else if(mcurrentSelectTag==SELECTTAG_BRUSH){
				mcurrentBrushPosition=1;
			}
			changeToolBarExUI(mcurrentSelectTag);
			break;
		case R.id.whiteboard_iv_select2:
			if(mcurrentSelectTag==SELECTTAG_COLOR){
				mcurrentColorPosition=2;
			}else if(mcurrentSelectTag==SELECTTAG_BRUSH){
				mcurrentBrushPosition=2;
			}
			changeToolBarExUI(mcurrentSelectTag);
			break;
		case R.id.whiteboard_iv_select3:
			if(mcurrentSelectTag==SELECTTAG_COLOR){
				mcurrentColorPosition=3;
			}else if(mcurrentSelectTag==SELECTTAG_BRUSH){
				mcurrentBrushPosition=3;
			}
			changeToolBarExUI(mcurrentSelectTag);
			break;
		case R.id.whiteboard_iv_select4:
			if(mcurrentSelectTag==SELECTTAG_COLOR){
				mcurrentColorPosition=4;
			}else if(mcurrentSelectTag==SELECTTAG_BRUSH){
				mcurrentBrushPosition=4;
			}
			changeToolBarExUI(mcurrentSelectTag);
			break;
		case R.id.whiteboard_iv_select5:
			if(mcurrentSelectTag==SELECTTAG_COLOR){
				mcurrentColorPosition=5;
			}else if(mcurrentSelectTag==SELECTTAG_BRUSH){
				mcurrentBrushPosition=5;
			}
			changeToolBarExUI(mcurrentSelectTag);
			break;
		case R.id.whiteboard_tv_selectpic:
			onSelectPic();
			break;
		case R.id.whiteboard_tv_selectbrush:
			onSelectBrush();
			break;
		case R.id.whiteboard_tv_selectcolor:
			onSelectColor();
			break;
		case R.id.whiteboard_tv_selectcancel:
			onSelectCancel();
			break;
		case R.id.whiteboard_tv_selectclear:
			onSelectClear();
			break;
		}
	}
	/**
	 * @desc 0.5收起扩展窗口
	 *    
	 *    @return void
	 */
	private void hideToolbarX(){
		// Hiding here is repeated inside onSelectNone, which also restores the toolbar icon and
		// resets the mode to NONE.
		mViewToolbarEX.setVisibility(View.GONE);
		
		onSelectNone();
	}
	/**
	 * 0.1选择图片动作
	 *    
	 *    @return void
	 */
	private void onSelectPic(){
		
		// Any open strip is closed first so the picture dialog is the only pop-up shown.
		hideToolbarX();
		ChoosePicSourceDialog dialog=new ChoosePicSourceDialog(WhiteBoardActivity.this, Gravity.BOTTOM);
		dialog.setGview(griffitiView);
		dialog.show();
	}
	
	/**
	 * @desc 0.4 选择颜色
	 *    
	 *    @return void
	 */
	private void onSelectColor(){
		// Tapping colour while colour mode is open acts as a toggle and closes the strip.
		if(mcurrentSelectTag==SELECTTAG_COLOR){
			onSelectNone();
		}else{
			mViewToolbarEX.setVisibility(View.VISIBLE);
			// The tag must be set before changeToolBarExUI, which branches on it to choose the
			// colour icons.
			mcurrentSelectTag=SELECTTAG_COLOR;
			changeToolBarExUI(mcurrentSelectTag);
			
			Drawable top= getResources().getDrawable(R.drawable.i_whiteboard_selectcolor_1);
			// setCompoundDrawables uses the drawable's own bounds, so they are set explicitly;
			// with empty bounds the icon would not be drawn.
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
			mTvSelectColor.setCompoundDrawables(null,top, null, null);
			
			// The brush button is reset to its unselected icon in case brush mode was open before
			// this switch.
			Drawable topB= getResources().getDrawable(R.drawable.i_whiteboard_selectbrush_0);
			topB.setBounds(0, 0, topB.getMinimumWidth(), topB.getMinimumHeight());
			mTvSelectBrush.setCompoundDrawables(null,topB, null, null);
			
		}
	}
	
	/**
	 * @desc 0.3清空画板
	 *    
	 *    @return void
	 */
	private void onSelectClear(){
		hideToolbarX();
		
		// Hides the strip first, then clears the drawn paths when the view exists.
		if(griffitiView!=null)
			griffitiView.clearPath();
	}
	/**
	 * @desc 0.3取消选择，撤销上一步操作
	 *    
	 *    @return void
	 */
	private void onSelectCancel(){
		// Closes the strip, then revocation undoes the last drawing step on the view.
		hideToolbarX();
		griffitiView.hasStrokes();
		griffitiView.revocation();
	}
	/**
	 * @desc 0.2选择刷子
	 *    
	 *    @return void
	 */
	private void onSelectBrush(){
		
		// Mirrors onSelectColor: tapping brush again closes the strip, otherwise brush mode opens
		// and the colour button is reset.
		if(mcurrentSelectTag==SELECTTAG_BRUSH){
			onSelectNone();
		}else{
			mViewToolbarEX.setVisibility(View.VISIBLE);
			mcurrentSelectTag=SELECTTAG_BRUSH;
			changeToolBarExUI(mcurrentSelectTag);
			
			Drawable top= getResources().getDrawable(R.drawable.i_whiteboard_selectbrush_1);
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
			mTvSelectBrush.setCompoundDrawables(null,top, null, null);
			
			Drawable top1= getResources().getDrawable(R.drawable.i_whiteboard_selectcolor_0);
			top1.setBounds(0, 0, top1.getMinimumWidth(), top1.getMinimumHeight());
			mTvSelectColor.setCompoundDrawables(null,top1, null, null);
			
		}
	}
	/**
	 * @desc 0.0 取消扩展选项
	 *    
	 *    @return void
	 */
	private void onSelectNone(){
		
		// Only the icon of the mode that was open is restored; the strip is then hidden and the
		// mode reset regardless.
		switch(mcurrentSelectTag){
		case SELECTTAG_COLOR:
			Drawable top= getResources().getDrawable(R.drawable.i_whiteboard_selectcolor_0);
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
			mTvSelectColor.setCompoundDrawables(null,top, null, null);
			break;
		case SELECTTAG_BRUSH:
			Drawable top1= getResources().getDrawable(R.drawable.i_whiteboard_selectbrush_0);
			top1.setBounds(0, 0, top1.getMinimumWidth(), top1.getMinimumHeight());
			mTvSelectBrush.setCompoundDrawables(null,top1, null, null);
			break;
		case SELECTTAG_CANCEL:
			break;
		case SELECTTAG_CLEAT:
			break;
		case SELECTTAG_PIC:
			break;
		default:
			break;
		}

		mViewToolbarEX.setVisibility(View.GONE);
		mcurrentSelectTag=SELECTTAG_NONE;
	}
	//////////////////////////////////////
	/**
	 * @desc 1.1设置扩展窗口选中状态
	 *      @param tag
	 */
	private void changeToolBarExUI(int tag){
		// The six slots are collected in index order so that list position i lines up with index i
		// of the value and icon arrays.
		ImageView ivCurrentSelect=(ImageView)this.findViewById(R.id.whiteboard_iv_currentselect);
		List<ImageView> lst_iv=new ArrayList<ImageView>();
		ImageView ivCurrentSelect0=iv_select0;
		ImageView ivCurrentSelect1=iv_select1;
		ImageView ivCurrentSelect2=iv_select2;
		ImageView ivCurrentSelect3=iv_select3;
		ImageView ivCurrentSelect4=iv_select4;
		ImageView ivCurrentSelect5=iv_select5;
		lst_iv.add(ivCurrentSelect0);
		lst_iv.add(ivCurrentSelect1);
		lst_iv.add(ivCurrentSelect2);
		lst_iv.add(ivCurrentSelect3);
		lst_iv.add(ivCurrentSelect4);
		lst_iv.add(ivCurrentSelect5);
		// Only BRUSH takes this branch; any other tag, NONE included, falls into the colour branch
		// below.
		if(tag==SELECTTAG_BRUSH){	
			ivCurrentSelect.setImageResource(R.drawable.i_whiteboard_selectbrush_1);
			if(mcurrentBrushPosition==0)
				mcurrentBrush=mintBrushs[0];
			else
				mcurrentBrush=mintBrushs[mcurrentBrushPosition];
			
			// Exactly one slot, the chosen position, gets its selected icon; the other five get
			// their plain ones.
			for(int i=0;i<lst_iv.size();i++){
				if(i==mcurrentBrushPosition)
					lst_iv.get(i).setImageResource(mintBrushs_imgselected[i]);
				else
					lst_iv.get(i).setImageResource(mintBrushs_img[i]);
			}
			

		}else{
			ivCurrentSelect.setImageResource(R.drawable.i_whiteboard_selectcolor_1);

			if(mcurrentColorPosition==0)
				mcurrentColor=mintColors[0];
			else
				mcurrentColor=mintColors[mcurrentColorPosition];
			
			for(int i=0;i<lst_iv.size();i++){
				if(i==mcurrentColorPosition)
					lst_iv.get(i).setImageResource(mintColors_imgselected[i]);
				else
					lst_iv.get(i).setImageResource(mintColors_img[i]);
			}
		}
		// Fallbacks keep the view from receiving zero; for example, when colour mode is opened
		// first, mcurrentBrush is still 0 and becomes mintBrushs[0], giving size 6.
		if(mcurrentBrush==0)
			mcurrentBrush=mintBrushs[0];
		if(mcurrentColor==0)
			mcurrentColor=mintColors[0];
		// Both colour and size are pushed on every call, so choosing in one mode also reapplies
		// the other mode's value.
		griffitiView.setColorValue(mcurrentColor);
		griffitiView.setSizeValue(mcurrentBrush);
	}
	///////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			String img_path = null;
			Bitmap bitmap;  
			switch (requestCode) {
			case CODE_ALBUM:{
		        // A cancelled pick or missing intent data leaves the background unchanged.
		        if(resultCode == RESULT_CANCELED || data == null)  {
		            break;
		        }
				Uri uri = data.getData();  
				if(uri!=null){
					// The content URI is turned into a file path, and the file must exist before
					// it is decoded.
					img_path = Bitmaphelper.getImageRealPathFromURI(this, uri);
					File f = new File(img_path);
					if(f.exists()){
						bitmap = Bitmaphelper.getimage(img_path);
						// If the helper returns no bitmap, the current background is kept.
						if(bitmap != null)
							griffitiView.setImgBg(bitmap);
					}
				}
		        break;
			}
			case CODE_PHOTOS:{
		
				// The result code is not consulted here; the path comes from the URI stored before
				// the capture.
				img_path = getImageFile();
				if(img_path != null) {
					bitmap = Bitmaphelper.getimage(img_path);
					if(bitmap != null)
						griffitiView.setImgBg(bitmap);
				}
				break;
			}
			}
	}
	
	protected String getImageFile() {
		String imagePath = null;
		if(mImageUri == null)
			return null;
		// Content URIs are resolved through the helper, while other schemes use the URI path
		// directly.
		if(mImageUri.getScheme().equals("content"))
			imagePath = Bitmaphelper.getImageRealPathFromURI(this, mImageUri);
		else
			imagePath = mImageUri.getPath();
		// Cleared so each stored capture URI is consumed by one result only.
		mImageUri = null;
		return imagePath;
	}
	
	/**
	 * Runs on the worker thread started from onClick; its outcome is reported through filePath,
	 * not through the return value.
	 */
	protected File saveGraffiti() {
		int vleft=griffitiView.getLeft();
		int vright=griffitiView.getRight();
		int vtop=griffitiView.getTop();
		int vbottom=griffitiView.getBottom();
		
		// The size comes from the view's layout bounds, e.g. left 0 and right 1080 give a width of
		// 1080.
		final int paintWidth=vright-vleft;
		final int paintHeight=vbottom-vtop;
		
		//创建一张画布
		Bitmap.createBitmap(paintWidth, paintHeight,Bitmap.Config.ARGB_8888);
		String savePath = "";
		try {
			// If the helper throws, savePath stays empty and the file name below is built without
			// a directory.
			savePath = FileHelper.getImagePath()+"/whiteBoard/";
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
		// When external storage is not mounted, nothing is written and filePath keeps its earlier
		// value.
		boolean sdCardIsMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(!sdCardIsMounted){
			// 在后台线程中调用，Toast 需切回主线程
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(WhiteBoardActivity.this, "sd卡未挂载..", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			FileOutputStream os = null;
			try {
				File path = new File(savePath);
				// A timestamp in the name keeps successive saves from overwriting each other.
				String fileimagpath=savePath+"handwriting"+System.currentTimeMillis()+".jpg";
				File file = new File(fileimagpath);
				
				// Parent directories are created first because createNewFile needs them to exist.
				if (!path.exists()) {
					path.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				os = new FileOutputStream(file);
				if (os != null) {
					// The drawing cache is enabled only while the bitmap is read and copied, then
					// disabled again; this is done on the UI thread.
					final Bitmap[] captured = new Bitmap[1];
					// The latch makes the worker wait until the capture has run; countDown sits in
					// finally so the wait ends even if the capture throws.
					final CountDownLatch latch = new CountDownLatch(1);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								griffitiView.setDrawingCacheEnabled(true);
								Bitmap cache = griffitiView.getDrawingCache();
								// The cached image is scaled to the measured view size while the
								// cache is still enabled.
								captured[0] = Bitmap.createScaledBitmap(cache, paintWidth, paintHeight, true);
							} catch (Throwable t) {
								t.printStackTrace();
							} finally {
								griffitiView.setDrawingCacheEnabled(false);
								latch.countDown();
							}
						}
					});
					latch.await();
					// If the capture failed, this stays null and compress throws, which the
					// generic catch absorbs, leaving filePath unchanged.
					Bitmap drawingCache = captured[0];
					
					// JPEG at quality 100, written into the timestamped file opened above.
					drawingCache.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.flush();
					os.close();
				}
				// Only reached when every write step succeeded, so the handler sees a path only
				// for a finished file.
				filePath = fileimagpath;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Error e) {
			} catch (Exception e) {
			} finally {
				// Closes the stream on every exit path, including the ones where an exception
				// skipped the close above.
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
			}
		}
		
		return null;
	
	}
	
	ProgressDialogBuilder pDialog = null;
	/**
	 * Created together with the activity, so handleMessage runs on the main thread, where the
	 * dialog may be touched.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if (pDialog!=null&&pDialog.isShowing()){
				pDialog.dismiss();
				pDialog = null;
			}
			// Hands the saved path to ActivityUtil, which sets it as this activity's result.
			ActivityUtil.scrawlActivitySetResult(WhiteBoardActivity.this,filePath);
		};
	};
	
	
}
