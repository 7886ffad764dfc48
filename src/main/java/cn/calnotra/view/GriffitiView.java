/*
 * Provides a freehand drawing surface. Finger strokes are smoothed into quadratic paths and
 * painted into an off-screen bitmap, and onDraw copies that bitmap over a white background
 * together with the stroke in progress. Each finished stroke is kept as a DrawPath (its path plus
 * its own paint) in mPaintList, so undo can rebuild the bitmap from an optional scaled background
 * image plus the remaining strokes. The bitmap is created lazily on the first draw from the view's
 * size, so setImgBg, clearPath, revocation and emptyAll depend on the view having been drawn once.
 * savePicture flattens the result onto white, shrinks it and writes a PNG.
 */
package cn.calnotra.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.calnotra.activity.WhiteBoardActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

// 涂鸦区域View
public class GriffitiView extends View implements OnClickListener {

    /**
     * Pairs a stroke's path with the paint it was drawn with, so undo can replay each stroke in
     * its original colour and width.
     */
    public class DrawPath {
        public Path path;
        public Paint paint;
    }

    private Context mContext;
    private static final String TAG = "GriffitiView";
    /**
     * Minimum movement in pixels, on either axis, before a move event extends the current stroke;
     * smaller jitter is ignored.
     */
    private static final float TOUCH_TOLERANCE = 4;
    //线滑动控制点X值坐标
    private float mX;
    //线滑动控制点Y值坐标
    private float mY;
    //画笔
    private Paint mPaint;
    //位图
    private Bitmap mBitmap;
    //位图画布
    private Canvas mCanvas;
    //画图笔
    private Paint mBitmapPaint;
    //图片背景
    private Bitmap mBitmapBg;
    //笔迹
    private Path mPath;
    private DrawPath mDrawPath;
    //组件宽度
    private int mWidth;
    //组件高度
    private int mHeight;
    //画笔颜色参数
    private int colorValue;
    //画笔粗细参数
    private int sizeValue;
    //组件背景色
    private final int mColorBg = Color.WHITE;
    //绘制路径列表
    public List<DrawPath> mPaintList;
    /**
     * Offset at which the scaled background is drawn, kept so every redraw places it at the same
     * spot; reset to zero when the background is removed.
     */
    private float mLeft = 0;
    private float mTop = 0;

    public GriffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaint = new Paint();
        mBitmapPaint = new Paint();
        init();
    }

    public GriffitiView(Context context) {
        super(context);
        mContext = context;
        mPaint = new Paint();
        mBitmapPaint = new Paint();
        init();
    }

    //设置画笔颜色
    public void setColorValue(int value) {
        this.colorValue = value;
    }

    //设置画笔大小
    public void setSizeValue(int value) {
        this.sizeValue = value;
    }

    //初始化
    public void init() {
        mPaintList = new ArrayList<DrawPath>();
        //防抖动
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        colorValue = WhiteBoardActivity.mintColors[1];
        sizeValue = WhiteBoardActivity.mintBrushs[0];
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is sized on the first draw, when getWidth() and getHeight() are known; once
        // either stored size is non-zero it is not recreated on later draws.
        if ((mWidth == 0) && (mHeight == 0)) {
            mWidth = getWidth();
            mHeight = getHeight();
            mBitmap = Bitmap.createBitmap(mWidth, mHeight,
                    Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }
        /**
         * 设置涂鸦区域View背景色
         */
        canvas.drawColor(mColorBg);
        // Finished strokes live in the bitmap; the live stroke is drawn straight from mPath until
        // the finger lifts.
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    public void setImgBg(Bitmap b) {
        // A new background starts a blank drawing: the stroke history is cleared and the bitmap is
        // rebuilt holding only the image.
        if (mPaintList != null && mPaintList.size() > 0) {
            mPaintList.clear();
        }
        // 等比缩放以适应组件大小
        float scaleH = mHeight / (float) b.getHeight();
        float scalew = mWidth / (float) b.getWidth();
        // Uses the smaller of the two ratios so the whole image fits, then centres it on the other
        // axis. Example: a 1000x800 view and a 500x500 image give ratios 1.6 and 2.0, so 1.6 is
        // used, the image becomes 800x800 and mLeft is (1000-800)/2 = 100.
        if (scaleH > scalew) {
            scaleH = scalew;
        }
        float mResultW = b.getWidth() * scaleH;
        float mResultH = b.getHeight() * scaleH;

        mTop = 0;
        mLeft = 0;
        if (mResultH < mHeight) {
            mTop = (mHeight - mResultH) / 2;
        }
        if (mResultW < mWidth) {
            mLeft = (mWidth - mResultW) / 2;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scaleH, scaleH);
        mBitmapBg = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        mBitmap = Bitmap.createBitmap(mWidth, mHeight,
                Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawBitmap(mBitmapBg, mLeft, mTop, mBitmapPaint);
        mPath = null;
        invalidate();
    }

    //线滑动开始时触发
    private void onTouchStart(float x, float y) {
        // A fresh Paint for each stroke keeps earlier strokes in mPaintList at their own colour
        // and width when the pen settings change later.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);  //抗锯齿
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        //圆形画笔笔尖
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        //画笔粗细
        mPaint.setStrokeWidth(sizeValue);
        //画笔颜色
        mPaint.setColor(colorValue);
        mPath = new Path();
        mDrawPath = new DrawPath();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    //触摸线滑动时触发
    private void onTouchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // The previous point becomes the curve's control point and the midpoint to the new point
        // becomes its end, which smooths the line; moves below TOUCH_TOLERANCE or with no started
        // stroke are skipped.
        if ((dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) && mPath != null) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    //触摸线滑动后离开
    private void onTouchUp(float x, float y) {
        if (mCanvas != null) {
            mCanvas.drawPath(mPath, mPaint);
            // The stroke is painted into the bitmap either way, but only a path holding at least
            // one curve, one that moved past the tolerance, is kept for undo, so a bare tap leaves
            // a dot that undo cannot remove.
            if (!mPath.isEmpty()) {
                mDrawPath.paint = mPaint;
                mDrawPath.path = mPath;
                savePath(mDrawPath);
            }
            // Clearing mPath stops onDraw from drawing the stroke a second time and makes move
            // events ignored until the next down.
            mPath = null;
        }
    }

    //保存每次绘制路径
    private void savePath(DrawPath path) {
        mPaintList.add(path);
    }

    //删除最后一次绘制路径
    private void deletePath() {
        mPaintList.remove(mPaintList.size() - 1);
    }

    //清空所有笔迹，保留背景图
    public void clearPath() {
        // Strokes are dropped, but the background image and its offset stay; the bitmap is rebuilt
        // from the background alone.
        if (mPaintList != null && mPaintList.size() > 0) {
            mPaintList.clear();
        }
        mBitmap = Bitmap.createBitmap(mWidth, mHeight,
                Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        if (mBitmapBg != null) {
            mCanvas.drawBitmap(mBitmapBg, mLeft, mTop, mBitmapPaint);
        }
        mPath = null;
        invalidate();

    }

    public void emptyAll() {
        if (mPaintList != null && mPaintList.size() > 0) {
            mPaintList.clear();
        }
        redrawOnBitmap();
    }

    //画笔颜色
    public void setPaintColor(int color) {
        this.colorValue = color;
    }

    //画笔大小
    public void setPaintSize(int size) {
        this.sizeValue = size;
    }

    //撤销最后一次绘制路径并重绘
    public void revocation() {
        // Undo rebuilds the bitmap from scratch: the background first, then each remaining stroke
        // in drawing order with its own paint. With no strokes left, only the background is
        // redrawn.
        if (mPaintList != null && mPaintList.size() > 0)
            deletePath();
        mBitmap = Bitmap.createBitmap(mWidth, mHeight,
                Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        if (mBitmapBg != null) {
            mCanvas.drawBitmap(mBitmapBg, mLeft, mTop, mBitmapPaint);
        }
        if (mPaintList != null) {
            for (DrawPath drawPath : mPaintList) {
                mCanvas.drawPath(drawPath.path, drawPath.paint);
            }
        }
        invalidate();
    }

    //去掉背景图并重绘位图
    private void redrawOnBitmap() {
        // Unlike clearPath, this recycles and removes the background and keeps the strokes, which
        // are redrawn on a fresh bitmap; emptyAll clears the list first, so it ends with a blank
        // bitmap.
        mTop = 0;
        mLeft = 0;
        if (mBitmapBg != null) {
            mBitmapBg.recycle();
            mBitmapBg = null;
        }
        mBitmap = Bitmap.createBitmap(mWidth, mHeight,
                Config.ARGB_8888);
        mCanvas.setBitmap(mBitmap);
        for (DrawPath drawPath : mPaintList) {
            mCanvas.drawPath(drawPath.path, drawPath.paint);
        }
        invalidate();
    }

    //获取组件绘制位图
    public Bitmap getbitmap() {
        return mBitmap;
    }

    // 保存为png文件，未指定文件名时使用"handwrite"
    public File savePicture(String filePath, String fileName) {
        // The target directory is external storage plus filePath, or a fixed default subfolder
        // when filePath is null or empty. The directory is created if missing, and the file name
        // gets a .png suffix.
        String path = Environment.getExternalStorageDirectory().toString() + "/";
        if (filePath != null && !"".equals(filePath)) {
            path += filePath;

        } else {
            path += "Android/data/com.ecology.view/image/";
        }
        if (fileName == null || "".equals(fileName))
            fileName = "handwrite";
        File handWritePicPath = new File(path);
        if (!handWritePicPath.exists()) {
            handWritePicPath.mkdirs();
        }
        File file = null;
        FileOutputStream fos = null;
        try {
            file = new File(path, fileName + ".png");
            fos = new FileOutputStream(file);

            // The drawing bitmap stays transparent where nothing was drawn, so it is composited
            // onto white before saving. The saved image is scaled to 65%; for example, a 1000x800
            // view gives 650x520.
            Bitmap bitmapWithBg = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmapWithBg);
            canvas.drawColor(Color.WHITE);    //设置保存的bitmap背景
            canvas.drawBitmap(mBitmap, 0, 0, null);
            Bitmap bitmapNew = zoomBitmap(bitmapWithBg, 0.65f);
            bitmapNew.compress(Bitmap.CompressFormat.PNG, 100, fos);
            Log.i("graffiti save File", "文件保存成功");
            fos.flush();
            fos.close();
            bitmapWithBg.recycle();
        } catch (Exception e) {
            Log.i("graffiti save File", "文件保存失败");
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            // On any failure the stream is closed if it was opened, and null is returned so
            // callers can test the result.
            file = null;
        }
        return file;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchStart(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(x, y);
                    invalidate();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN;
        // exceptions and errors inside a handler are printed and swallowed.
        return true;
    }

    //按比例缩放位图
    public static Bitmap zoomBitmap(Bitmap bitmap, float scaleFactor) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

    }

    public List<DrawPath> getmPaintList() {
        return mPaintList;
    }

    public void setmPaintList(List<DrawPath> mPaintList) {
        this.mPaintList = mPaintList;
    }

    public boolean hasStrokes() {
        return !mPaintList.isEmpty();
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(mContext, "点击了", Toast.LENGTH_LONG).show();
    }

    /**
     * Counts as empty only when there are no stored strokes and no background image.
     */
    public boolean isEmpty() {
        if ((mPaintList == null || mPaintList.size() < 1) && mBitmapBg == null) {
            return true;
        }
        return false;
    }
}
