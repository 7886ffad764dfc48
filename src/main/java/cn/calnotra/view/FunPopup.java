/*
 * Shows a popup list of functions below a given view, with a rounded background, built from
 * parallel arrays of labels and icon resources handed to OrgFunAdapter. The constructor inflates
 * the list layout once. Each show() call runs preShow(), which binds the adapter and sizes the
 * window from the screen width, then drops the popup down and fades it in. Tapping an item reports
 * its position through OrgFunOper and closes the popup; touching outside it or pressing the menu
 * key also closes it.
 */
package cn.calnotra.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.calnotra.adapter.OrgFunAdapter;
import cn.garvavan.activity.R;

public class FunPopup extends PopupWindow {
    private static final String TAG = "OrgFunOper";
    private String[]mArrays;
    private int[]mRes;

    protected final View anchor;
    protected final Context context;
    protected View root;
    protected final WindowManager windowManager;
    protected final LayoutInflater inflater;
    private OrgFunOper mOrgFunOper;

    private OrgFunAdapter mAdapter;
    private ListView mListView;

    /**
     * The anchor's context is later cast to Activity in preShow(), so the anchor must belong to an
     * Activity window.
     */
    public FunPopup(View mAnchor,String[]arrays,int[]res,OrgFunOper oper) {
        super(mAnchor);
        mArrays=arrays;
        mRes=res;
        mOrgFunOper=oper;

        this.anchor = mAnchor;

        // Touches outside the popup dismiss it and are consumed; every other touch passes through
        // to the content.
        this.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        this.windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        context=mAnchor.getContext();
        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_corner));
        inflater=  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    protected void initView() {
        root=(ViewGroup) inflater.inflate(R.layout.popup_orgfun, null);
        // Making the root focusable in touch mode lets its key listener receive the menu key while
        // the popup is shown.
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        mListView=(ListView) root.findViewById(R.id.orgfun_popup_list);
        this.setContentView(root);
        // The reported position indexes into the arrays given to the constructor; the callback
        // runs before the popup is dismissed.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mOrgFunOper.onSelectFun(position);
                dismiss();
            }
            });

    }
    private void initData(){
        // The adapter is built on the first show only; later shows reuse it.
        if(mAdapter==null){
            mAdapter=new OrgFunAdapter(context, mArrays, mRes);
        }
        mListView.setAdapter(mAdapter);
    }
    public void show(View view,int yoffset) {
        preShow();

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The popup drops below the view passed in, which need not be the constructor's anchor,
        // shifted down by yoffset pixels.
        this.showAsDropDown(view,0,yoffset);
        AlphaAnimation aa=new AlphaAnimation(0.5f, 1.0f);
        aa.setDuration(100);
        root.startAnimation(aa);
    }

    protected void preShow() {
        initData();

        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）
        float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
        int mWidth;
        // The base width comes from scaledDensity: exactly 2.0 gives 300, lower gives 250, higher
        // gives 350. It is then clamped to 40–50% of the screen width. Example: scaledDensity 3.0
        // on a 1080-px screen gives 350, raised to 432; scaledDensity 1.5 on a 480-px screen gives
        // 250, lowered to 240.
        if(metric.scaledDensity==2.0){
            mWidth=300;
        }else  if(metric.scaledDensity<2.0){
            mWidth=250;
        }else{
            mWidth=350;
        }
        if(width*0.4>mWidth){
            mWidth=(int) (width*0.4);
        }if(width*0.5<mWidth){
            mWidth=(int) (width*0.5);
        }
        this.setWidth(mWidth);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setTouchable(true);
        // Focusable lets the popup take key events such as the menu key; outside-touchable makes
        // outside touches reach the interceptor as ACTION_OUTSIDE.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(root);
    }
    public interface OrgFunOper{
        public void onSelectFun(int pos);
    }
}
