/*
 * Offers a choice between taking a photo with the camera and picking an existing image, in a
 * full-width dimmed dialog whose position and animation are chosen by mOp. Both actions start an
 * activity for result on the hosting Activity, with REQUEST_IMAGE_CAPTURE or REQUEST_PHOTO_LIBRARY
 * as the request code so that its onActivityResult can tell them apart. For a capture, the target
 * file URI goes to SelectCaptureCallBack as soon as the camera is launched, so the caller knows
 * which file the picture will be written to.
 */
package cn.calnotra.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.calnotra.util.FileHelper;
import cn.calnotra.util.SdCardUtils;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import java.io.File;

public class SelectPhotoDialog extends AlertDialog implements View.OnClickListener {

    /**
     * 自定义返回码  拍摄照片
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * 自定义返回码  选择相册中的图片。
     */
    public static final int REQUEST_PHOTO_LIBRARY = 2;

    private static final String TAG = "ExitDialog";

    private Button cancelBtn;

    private Button photoBtn;

    private Button captureBtn;

    /**
     * Held as an Activity because startActivityForResult is called on it.
     */
    private Activity mContext;
    public SelectCaptureCallBack mSelectCaptureCallBack;

    /**
     * Any value other than Gravity.TOP, LEFT or RIGHT places the dialog at the bottom with the
     * bottom animation.
     */
    private int mOp;

    public SelectPhotoDialog(Activity context, int op, SelectCaptureCallBack selectCaptureCallBack) {
        super(context);
        this.mContext = context;
        this.mOp = op;
        this.mSelectCaptureCallBack = selectCaptureCallBack;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_selectphoto);
        Window window = getWindow();
        if (mOp == Gravity.TOP) {
            window.setGravity(Gravity.TOP);
            window.setWindowAnimations(R.style.mystyle_top);
        } else if (mOp == Gravity.LEFT) {
            window.setGravity(Gravity.LEFT);
            window.setWindowAnimations(R.style.mystyle_left);
        } else if (mOp == Gravity.RIGHT) {
            window.setGravity(Gravity.RIGHT);
            window.setWindowAnimations(R.style.mystyle_right);
        } else {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mystyle_bottom);
        }

        // Asks for a slightly translucent window that spans the screen width, wraps its content
        // height and dims what is behind it.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.95f;
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        initComponent();
        initEvent();
    }

    private void initComponent() {
        cancelBtn = (Button) findViewById(R.id.selectphoto_btn_cancel);
        captureBtn = (Button) findViewById(R.id.selectphoto_btn_capture);
        photoBtn = (Button) findViewById(R.id.selectphoto_btn_photo);
    }

    private void initEvent() {
        cancelBtn.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        captureBtn.setOnClickListener(this);
    }

    private void selectCapture() {
        // When SdCardUtils reports no SD card, both actions show a toast and start nothing.
        if (!SdCardUtils.isSdCardExist()) {
            ToastUtils.display(mContext, "没有SD卡，拍照功能暂不能使用!");
        } else {
            try {
                // The millisecond timestamp gives each capture its own name, in the form
                // upload<millis>.jpg inside FileHelper.getImagePath().
                File mImageFile = new File(FileHelper.getImagePath(),
                        "upload"
                                + System.currentTimeMillis()
                                + ".jpg");
                Uri mImageUri = Uri.fromFile(mImageFile);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT tells the camera app where to write the full-size picture.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                mContext.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                // The callback runs right after the launch, before any result has arrived, so the
                // file may not exist yet.
                if (mSelectCaptureCallBack != null)
                    mSelectCaptureCallBack.selected(mImageUri);
            } catch (Exception e) {
                // Any failure, such as no app being able to handle the capture intent, is logged
                // and reported with a toast.
                e.printStackTrace();
                ToastUtils.display(mContext, "无法启动相机，拍照功能暂不能使用!");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectphoto_btn_capture:
                selectCapture();
                // The dialog closes after the action whether or not the action started anything.
                dismiss();
                break;
            case R.id.selectphoto_btn_photo:
                selectPhoto();
                dismiss();
                break;
            case R.id.selectphoto_btn_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }

    private void selectPhoto() {
        if (!SdCardUtils.isSdCardExist()) {
            ToastUtils.display(mContext, "没有SD卡，发送图片功能暂不能使用!");
        } else {

            // 打开相册
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any app that returns images can serve this request; the chosen image's URI comes
            // back through onActivityResult with REQUEST_PHOTO_LIBRARY.
            intent.setType("image/*");
            mContext.startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);

        }

    }

    /**
     * Receives the URI of the file where the camera was asked to save a capture.
     */
    public interface SelectCaptureCallBack {

        public void selected(Uri imageUri);
    }
}
