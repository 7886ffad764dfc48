/*
 * Shows the signed-in user's profile and lets the user edit it and pull to re-fetch it from the
 * server. Text fields are filled from the user held in GlobalVarData each time the screen resumes
 * or a user-info callback arrives. Most fields are edited in AlertDataValueActivity. Birthday and
 * sex are edited in dialogs here and sent through AotImFeatureCom. The avatar goes from the photo
 * dialog to a system crop activity and then to saveCropPhoto, which stores, caches and uploads it.
 * A pull-to-refresh request stays open until refreshUserInfo, refreshUserData or
 * refreshUserDataFail ends it.
 */
package cn.calnotra.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.bean.UserImageBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.data.FirstGetInfoManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.SelectDateDialog;
import cn.calnotra.dialog.SelectPhotoDialog;
import cn.calnotra.dialog.SelectSexDialog;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.image.Bitmaphelper;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.image.UploadFileManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * One instance handles both row clicks and pull-to-refresh events, so onClick must tell the rows
 * apart by view id.
 */
public class MyUserInfoActivity extends SimbaHeaderActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener{

	//昵称
	protected RelativeLayout mNicknameLayout;
	//手机号码
	protected RelativeLayout mMobilePhoneLayout;
	//工作电话
	protected RelativeLayout mWorkPhoneLayout;
	//家庭电话
	protected RelativeLayout mHomePhoneLayout;
	//电子邮件
	protected RelativeLayout mEmailLayout;
	//性别
	protected RelativeLayout mSexLayout;
	//生日
	protected RelativeLayout mBirthdayLayout;
	//西巴账号
	protected RelativeLayout mSimbaLayout;
	//用户头像
	protected RelativeLayout mFaceLayout;
	//签名
	protected RelativeLayout mSignLayout;

	//用户头像
	protected ImageView mFaceImg;

	protected PullToRefreshScrollView scrollView;
	//个人信息
	protected TextView simbaNumText,nickNameText,userNameText, mobilePhoneText,workPhoneText,homePhoneText,emailText,sexText,birtyText,signText;
	/**
	 * Request code for the crop activity. It must differ from SelectPhotoDialog's request codes,
	 * because onActivityResult switches on all of them and a switch cannot repeat a case value.
	 */
	protected final int REQUEST_IMAGE_CAPTURE = 3;
	/**
	 * Holds a different image at each step: the capture target set by the photo dialog, then a
	 * file URI for a gallery pick, then the crop output file chosen in startPhotoZoom.
	 */
	private Uri mImageUri;
	/**
	 * Destination of the saved avatar PNG; saveCropPhoto reuses it while the file still exists.
	 */
	private File mFile;
	private boolean isFirst = false;
	/**
	 * Used both as the crop output size and as the size the cropped bitmap is resized to, so the
	 * saved avatar is 100 by 100.
	 */
	private static final int DEFAULTWIDTH = 100;
	private static final int DEFAULTHEIGHT = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myuserinfo);
		initComponent();
		initEvent();
		mRightBtn.setVisibility(View.INVISIBLE);
		mTitleText.setText(R.string.my_info);

        // After 500 ms, message 11 starts a pull-to-refresh if this user's info has not been
        // fetched yet; see handleMessage.
        handler.sendEmptyMessageDelayed(11, 500);
	}
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// With no current user the fields keep their layout values and the avatar is not loaded.
		if(GlobalVarData.getInstance().getCurrentUser() != null){
			simbaNumText.setText(TextUtil.getFliteStr(GlobalVarData.getInstance().getCurrentUser().simbaId + ""));
			userNameText.setText(TextUtil.getFliteStr(GlobalVarData.getInstance().getCurrentUser().getUnitNickName()));
			nickNameText.setText(TextUtil.getFliteStr(GlobalVarData.getInstance().getCurrentUser().getNickName()));
			signText.setText(TextUtil.getFliteStr(GlobalVarData.getInstance().getCurrentUser().sign));
			birtyText.setText(TextUtil.getFliteStr(GlobalVarData.getInstance().getCurrentUser().birthday));
			sexText.setText(TextUtil.getFliteStr(GlobalVarData.getInstance().getCurrentUser().getSex()));
			mobilePhoneText.setText(TextUtil.getFliteStr(GlobalVarData.getInstance().getCurrentUser().mobile));
			workPhoneText.setText(TextUtil.getFliteStr(GlobalVarData.getInstance().getCurrentUser().workPhone));
			homePhoneText.setText(TextUtil.getFliteStr(GlobalVarData.getInstance().getCurrentUser().homePhone));
			emailText.setText(TextUtil.getFliteStr(GlobalVarData.getInstance().getCurrentUser().email));

			// The avatar is looked up by user id, not by file path, so a newly saved avatar
			// appears once the loader finds it for that id.
			SimbaImageLoader.displayUnGrayImage(mFaceImg, GlobalVarData.getInstance().getCurrentUserId());
		}
	}

	@Override
	protected void initComponent() {
		super.initComponent();

		mNicknameLayout = (RelativeLayout) findViewById(R.id.userinfo_layout_nickname);
		mMobilePhoneLayout = (RelativeLayout) findViewById(R.id.userinfo_layout_mobilehone);
		mWorkPhoneLayout = (RelativeLayout) findViewById(R.id.userinfo_layout_workphone);
		mHomePhoneLayout = (RelativeLayout) findViewById(R.id.userinfo_layout_homephone);
		mEmailLayout = (RelativeLayout) findViewById(R.id.userinfo_layout_email);
		mSexLayout = (RelativeLayout) findViewById(R.id.userinfo_layout_sex);
		mBirthdayLayout = (RelativeLayout) findViewById(R.id.userinfo_layout_birthday);
		mSimbaLayout = (RelativeLayout) findViewById(R.id.userinfo_layout_simba);
		mFaceLayout = (RelativeLayout) findViewById(R.id.userinfo_layout_face);
		mSignLayout = (RelativeLayout) findViewById(R.id.userinfo_layout_sign);

		scrollView = (PullToRefreshScrollView) findViewById(R.id.userinfo_scrollview);
		simbaNumText = (TextView) findViewById(R.id.userinfo_text_simba);
		nickNameText = (TextView) findViewById(R.id.userinfo_text_nickname);
		userNameText = (TextView) findViewById(R.id.userinfo_text_username);
		signText = (TextView) findViewById(R.id.userinfo_text_sign);
		birtyText = (TextView) findViewById(R.id.userinfo_text_birthday);
		sexText = (TextView) findViewById(R.id.userinfo_text_sex);
		mobilePhoneText = (TextView) findViewById(R.id.userinfo_text_mobilephone);
		workPhoneText = (TextView) findViewById(R.id.userinfo_text_workphone);
		homePhoneText = (TextView) findViewById(R.id.userinfo_text_homephone);
		emailText = (TextView) findViewById(R.id.userinfo_text_email);
		mFaceImg = (ImageView) findViewById(R.id.userinfo_img_face);
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		mNicknameLayout.setOnClickListener(this);
		mMobilePhoneLayout.setOnClickListener(this);
		mWorkPhoneLayout.setOnClickListener(this);
		mHomePhoneLayout.setOnClickListener(this);
		mEmailLayout.setOnClickListener(this);
		mSexLayout.setOnClickListener(this);
		mBirthdayLayout.setOnClickListener(this);
		mSimbaLayout.setOnClickListener(this);
		mFaceLayout.setOnClickListener(this);
		mFaceImg.setOnClickListener(this);
		mSignLayout.setOnClickListener(this);
		scrollView.setOnRefreshListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Ends any spinner left from before the pause and reloads the fields, which also shows
		// values changed in AlertDataValueActivity.
		scrollView.onRefreshComplete();
		initComponentValue();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and any exception in the steps below is
		// swallowed, so a failed crop or save leaves the old avatar in place.
		if (resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
				// The camera wrote to the URI that the photo dialog's callback stored in
				// mImageUri, so that URI is cropped as is.
				case SelectPhotoDialog.REQUEST_IMAGE_CAPTURE:
					startPhotoZoom(mImageUri);
					break;
				// The gallery returns a content URI, which is turned into a file URI through its
				// real path. If no path is found, nothing is cropped.
				case SelectPhotoDialog.REQUEST_PHOTO_LIBRARY:
					if (data != null) {
						mImageUri = data.getData();
						if (mImageUri != null) {
							String fileName = Bitmaphelper.getImageRealPathFromURI(MyUserInfoActivity.this, mImageUri);
							if(fileName != null){
								mImageUri = Uri.fromFile(new File(fileName));
								startPhotoZoom(mImageUri);
							}
						}
					}
					break;
				// Result of the crop started in startPhotoZoom; the image is read from mImageUri,
				// not from data.
				case REQUEST_IMAGE_CAPTURE:
					saveCropPhoto(data);
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 剪裁图片
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks a system crop activity for a 1:1 crop of the given image, scaled to the default
		// size.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		File mImageFile = null;
		try {
			// The output file is named with the current time in milliseconds; if the image
			// directory cannot be made available, no crop is started.
			mImageFile = new File(FileHelper.getImagePath(), "upload"+System.currentTimeMillis()+".jpg");
			mImageUri = Uri.fromFile(mImageFile);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}

		if (mImageUri != null) {
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", DEFAULTWIDTH);
			intent.putExtra("outputY", DEFAULTHEIGHT);
			intent.putExtra("scale", true); // 去黑边
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			// With return-data false the crop activity writes to EXTRA_OUTPUT instead of returning
			// a bitmap, so mImageUri must still point at that file when the result arrives.
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
		}
	}

	private void saveCropPhoto(Intent data) {

		// Reads the crop output; decodeUriAsBitmap returns null if the file cannot be opened.
		Bitmap oldBitmap = decodeUriAsBitmap(mImageUri);

		Bitmap photo = null;
		// Resizing again keeps the avatar at 100 by 100 even if the crop activity ignored outputX
		// and outputY. If photo is null, the method returns before the try, so the cleanup in
		// finally does not run.
		photo = Bitmaphelper.resizeBitmap(oldBitmap, DEFAULTWIDTH, DEFAULTHEIGHT);

		if(photo == null || photo.isRecycled()){
			Toast.makeText(this, "获取裁剪照片错误", Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			long tm = System.currentTimeMillis();
			// The name joins the simba id and the time, e.g. simba id 1001 gives
			// "1001_<millis>_a.png".
			String fileName = String.format("%s_%s_a.png", GlobalVarData.getInstance().getCurrentSimbaId(), tm);
			if(mFile == null || !mFile.exists()){
				mFile = new File(FileHelper.getImagePath(), fileName);
			}

			Bitmaphelper.saveMyBitmap(mFile, photo, Bitmap.CompressFormat.PNG);

			String imgUrl = mFile.getPath();

			try (java.io.InputStream in = new java.io.FileInputStream(mFile)) { ImageLoader.getInstance().getDiskCache().save("file://"+imgUrl, in, null); } catch (java.io.IOException e) { e.printStackTrace(); }

			UserImageBean bean = new UserImageBean();
			bean.userId = GlobalVarData.getInstance().getCurrentUserId();
			bean.picUrl = imgUrl;

			// The new image row is written for the current user before the memory cache is cleared
			// and the avatar is reloaded, so the reload can find the new picture.
			DaoFactory.getInstance().getUserImageDao().insert(bean);
			ImageLoader.getInstance().clearMemoryCache();
			SimbaImageLoader.displayUnGrayImage(mFaceImg, GlobalVarData.getInstance().getCurrentUserId());

			//此处上传头像
			UploadFileManager.uploadHeaderImage(GlobalVarData.getInstance().getCurrentSimbaId(),  mFile, fileName);
			// Clears the discussion images, which may include the old avatar.
			DiscussionImageHelper.clearAllDiscussionImage();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// The crop output is removed whether or not saving worked, since the PNG in mFile is
			// now the stored copy. Both bitmaps are then recycled to free their pixel memory.
			File origFile = new File(mImageUri.getPath());
			if(origFile != null && origFile.exists()){
				origFile.delete();
			}
			if(photo != null && !photo.isRecycled()){
				photo.recycle();
				photo = null;
			}
			if(oldBitmap != null && !oldBitmap.isRecycled()){
				oldBitmap.recycle();
				oldBitmap = null;
			}
		}

	}

	/**
	 * Opens the URI through the content resolver and decodes it. Returns null on an IOException,
	 * or when BitmapFactory cannot decode the stream.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
		Bitmap bitmap = null;
		try (java.io.InputStream in = getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Sets mFile from mImageUri: a content URI is resolved to its real path, and any other scheme
	 * uses the URI's path directly. mFile stays null if no path is found, and any error or
	 * Throwable is swallowed.
	 */
	protected void getImageFile() {
		try {
			if (mImageUri != null) {
				mFile = null;
				if (mImageUri.getScheme().equals("content")) {
					String file = Bitmaphelper.getImageRealPathFromURI(MyUserInfoActivity.this, mImageUri);
					if (file != null) {
						mFile = new File(file);
					}
				} else {
					mFile = new File(mImageUri.getPath());
				}
			}
		} catch (Exception | Error e) {
		}
	}

	@Override
	public void onClick(View v) {

		// May be null, in which case the text-field rows do nothing; the avatar rows do not need a
		// user.
		UserInfoBean user = GlobalVarData.getInstance().getCurrentUser();
		switch (v.getId()) {
			case R.id.userinfo_layout_face:
			case R.id.userinfo_img_face:
				new SelectPhotoDialog(this, Gravity.BOTTOM, new SelectPhotoDialog.SelectCaptureCallBack() {
					@Override
					public void selected(final Uri imageUri) {
						// Only records the URI the dialog chose; the image itself arrives later in
						// onActivityResult.
						mImageUri = imageUri;
					}
				}).show();
				break;
			case R.id.userinfo_layout_nickname:   //设置用户昵称
				if(user != null){
					// Editing happens in another activity, and onResume reloads the fields when
					// the user returns.
					ActivityUtil.toAlertDataActivity(this, user.userid, user.getNickName(), "昵称", AlertDataValueActivity.ALERTRNICKNAME);
				}
				break;
			case R.id.userinfo_layout_sign:
				if(user != null){
					ActivityUtil.toAlertDataActivity(this, user.userid, user.sign, "个性签名", AlertDataValueActivity.ALERTRSIGN);
				}
				break;
			case R.id.userinfo_layout_birthday: //出生日期
				setBirthDay();
				break;
			case R.id.userinfo_layout_sex:   //设置性别
				setSex();
				break;
			case R.id.userinfo_layout_mobilehone:  //手机号
				if(user != null){
					ActivityUtil.toAlertDataActivity(this, user.userid, user.mobile, "手机号码", AlertDataValueActivity.ALERTRMOBILEPHONE);
				}
				break;
			case R.id.userinfo_layout_workphone:  	//工作电话
				if(user != null){
					ActivityUtil.toAlertDataActivity(this, user.userid, user.workPhone, "工作电话", AlertDataValueActivity.ALERTRWORKPHONE);
				}
				break;
			case R.id.userinfo_layout_homephone: //家庭电话
				if(user != null){
					ActivityUtil.toAlertDataActivity(this, user.userid, user.homePhone, "家庭电话", AlertDataValueActivity.ALERTRHOMEPHONE);
				}
				break;
			case R.id.userinfo_layout_email: //邮箱地址
				if(user != null){
					ActivityUtil.toAlertDataActivity(this, user.userid, user.email, "邮箱地址", AlertDataValueActivity.ALERTREMAIL);
				}
				break;
		}
	}

	/**
	 * 设置用户的生日
	 */
	public void setBirthDay(){
		// The saved birthday string is passed to the dialog as its start value.
		String birthday = GlobalVarData.getInstance().getCurrentUser().birthday;

		SelectDateDialog dlg =  new SelectDateDialog(MyUserInfoActivity.this, birthday, R.style.Style_Self_Info_Dlg);

		dlg.setOnAfterDismissListener(new SelectDateDialog.OnDlgBirthDismissListener() {

			@Override
			public void getDate(int iYear, int iMonth, int iDay) {

				if(AotImCom.getInstance().isOnLine()){

					// Month and day are not zero-padded, e.g. 1990, 5, 3 becomes "1990-5-3".
					final String day = iYear + "-" + iMonth + "-" + iDay;
					final UserInfoBean user = GlobalVarData.getInstance().getCurrentUser();
					if(user != null){
						// The shared user object is changed in place before sending, so the old
						// value is kept to restore it if the request cannot be sent.
						final String oldBirthday = user.birthday;
						user.birthday = day;


						// The callback is stored under a key sent with the request. When the
						// manager runs it for that key, the changed user is saved to the database
						// and set as the current user.
						int userKey = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface() {
							@Override
							public void callback(Object t) {
								DaoFactory.getInstance().getUserInfoDao().insert(user);
								GlobalVarData.getInstance().setCurrentUser(user);
							}
						});

						// True only means the request was sent; the database write waits for the
						// callback.
						boolean bool = AotImFeatureCom.modifyMyUserInfo(user, userKey);

                        if(bool){
							birtyText.setText(day);
							SimbaImageLoader.displayUnGrayImage(mFaceImg, GlobalVarData.getInstance().getCurrentUserId());
                        } else {
							user.birthday = oldBirthday;
                        }
					}
				}else{
					ToastUtils.display(MyUserInfoActivity.this, "网络连接已断开");
				}
			}
		});

		dlg.show();
	}


	/**
	 * 设置用户的性别
	 */
	public void setSex(){
		int sex = GlobalVarData.getInstance().getCurrentUser().sex;
		SelectSexDialog dlg =  new SelectSexDialog(MyUserInfoActivity.this, sex, R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener(new SelectSexDialog.OnDlgSexDismissListener() {

			@Override
			public void getSex(int sex) {
				if(AotImCom.getInstance().isOnLine()){
					UserInfoBean user = GlobalVarData.getInstance().getCurrentUser();
					if(user != null){
						// A final copy is needed for the callback. It is the same object as user,
						// so the new sex is already set on the current user before sending.
						final UserInfoBean user2 = user;
						user2.sex = sex;

						int userKey = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface() {
							@Override
							public void callback(Object t) {
								DaoFactory.getInstance().getUserInfoDao().insert(user2);
								GlobalVarData.getInstance().setCurrentUser(user2);
							}
						});

						// On success the label and database are updated at once, without waiting
						// for the callback.
						boolean bool = AotImFeatureCom.modifyMyUserInfo(user, userKey);

						if(bool){

							sexText.setText(user.getSex());
							DaoFactory.getInstance().getUserInfoDao().insert(user);
							SimbaImageLoader.displayUnGrayImage(mFaceImg, GlobalVarData.getInstance().getCurrentUserId());
						}
					}
				}else{
					ToastUtils.display(MyUserInfoActivity.this, R.string.network_disconnect);
				}
			}
		});

		dlg.show();
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		boolean bool = false;
		// When offline, message 1 ends the refresh spinner after 300 ms.
		if (!NetWorkUtils.isAvailable(this)) {
			ToastUtils.display(this, R.string.network_disconnect);
			handler.sendEmptyMessageDelayed(1, 300);
		} else {
			if (GlobalVarData.getInstance().getCurrentUser() != null) {
				bool = AotImFeatureCom.getUserInfo(GlobalVarData.getInstance().getCurrentUser().simbaId);
				// Recording the simba id stops message 11 from starting another automatic refresh
				// for this user.
				if(bool){
					FirstGetInfoManager.getInstance().putSimbaid(GlobalVarData.getInstance().getCurrentUser().simbaId);
				}
			}
			// If no request was sent, the spinner is ended at once. Otherwise it stays until one
			// of the refresh callbacks below ends it.
			if(!bool){
				refreshView.onRefreshComplete();
			}
		}
	}

	/**
	 * Runs on the thread that created the activity. Message 1 ends the refresh spinner, and
	 * message 11 starts the one-time automatic refresh.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					scrollView.onRefreshComplete();
					break;
				case 11:
					// 首次进入且尚未获取过当前用户信息时自动下拉刷新
					if (GlobalVarData.getInstance().getCurrentUser() != null && !FirstGetInfoManager.getInstance().hasSimbaid(GlobalVarData.getInstance().getCurrentUser().simbaId)) {
						// Shows the spinner and, through the refresh listener, calls onRefresh.
						scrollView.setRefreshing();
					}
					break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 当前用户信息更新后刷新界面
	 */
	@Override
	public void refreshUserInfo(int userid, int userkey) {
		super.refreshUserInfo(userid, userkey);

		// Updates for other users are ignored, so they do not end this screen's spinner.
		if(userid == GlobalVarData.getInstance().getCurrentUserId()){
			scrollView.onRefreshComplete();
			initComponentValue();
		}
	}

	/**
	 * Called when user data was refreshed; ends the spinner and reloads the fields.
	 */
	@Override
	public void refreshUserData() {
		super.refreshUserData();
		scrollView.onRefreshComplete();
		initComponentValue();
	}

	@Override
	public void refreshUserDataFail() {
		super.refreshUserDataFail();
		scrollView.onRefreshComplete();
	}
}
