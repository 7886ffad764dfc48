/*
 * Shows a small action bar near a chat message with up to three buttons wired to ChatFunOper: left
 * copies, center deletes, right forwards. Callers set the message and the listener, then call
 * show. show resets the inner window in preShow, picks the visible buttons, backgrounds and width
 * for the message type in initTextView, computes an offset from the given view and fades the bar
 * in from half opacity. Outside touches and the menu key dismiss the inner window.
 */
package cn.calnotra.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.lib.ToolUtil;
import cn.garvavan.activity.R;

public class ChatFunPopup extends PopupWindow implements View.OnClickListener{
    
    private static final String TAG = "ChatFunPopup";
    protected final LayoutInflater inflater;
    protected final Context      context;
    protected final WindowManager  windowManager;
    /**
     * The window that show displays and every handler dismisses; this object's own content view is
     * set in initView.
     */
    protected final PopupWindow   window;
    protected View             root;
    protected TextView leftTextView;
    protected TextView centerTextView;
    protected TextView rightTextView;
    private View leftLine;
    private View rightLine;
    protected final View       anchor;
    /**
     * Width in pixels used both for the window and for the offset math in show; the starting 300
     * is replaced whenever initTextView runs with a message.
     */
    private int mWidth = 300;
    private ChatFunOper mChatFunOper;
    private SimbaChatMessage message;

    public ChatFunPopup(View mAnchor) {
        super(mAnchor);
        anchor = mAnchor;
        window = new PopupWindow(anchor.getContext());
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                	window.dismiss();

                    return true;
                }

                return false;
            }
        });

        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        context = mAnchor.getContext();
        // A transparent background lets only the inflated buttons be seen around the bar.
        window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
        initEvent();
    }
    
    public void setChatFunOper(ChatFunOper chatFunOper){
    	mChatFunOper = chatFunOper;
    }
    
    protected void initEvent(){
    	leftTextView.setOnClickListener(this);
    	centerTextView.setOnClickListener(this);
    	rightTextView.setOnClickListener(this);
    }
    
    /**
     * Set this before show; with no message the window keeps preShow's fixed 390 px width and
     * every click is ignored.
     */
    public void setMessage(SimbaChatMessage msg){
    	this.message = msg;
    }

    protected void initView() {
        root = (ViewGroup) inflater.inflate(R.layout.popup_chatfun, null);
        leftTextView = (TextView)root.findViewById(R.id.chatfun_text_left);
        centerTextView = (TextView)root.findViewById(R.id.chatfun_text_center);
        rightTextView = (TextView)root.findViewById(R.id.chatfun_text_right);
        leftLine = root.findViewById(R.id.chatfun_view_left);
        rightLine = root.findViewById(R.id.chatfun_view_right);
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (android.view.KeyEvent.KEYCODE_MENU == keyCode && window.isShowing()) {
                	window.dismiss();
                    return true;
                }

                return false;
            }
        });

        setContentView(root);
    }
    
    /**
     * Changes nothing without a message; because show calls this after preShow, the type-specific
     * width replaces the fixed 390 px.
     */
    protected void initTextView(){
    	if(message != null){
    		// Each type sets its own button visibility, backgrounds and width. Type 1 shows the
    		// left button again. Types 3 to 5 and unknown types keep only the center button.
    		switch (message.mMsgType) {
			case SimbaChatMessage.TEXTTYPE:
				leftTextView.setVisibility(View.VISIBLE);
				leftLine.setVisibility(View.VISIBLE);
				leftTextView.setBackgroundResource(R.drawable.popup_left);
				rightTextView.setVisibility(View.VISIBLE);
				rightLine.setVisibility(View.VISIBLE);
				centerTextView.setBackgroundResource(R.drawable.popup_center);
				mWidth = ToolUtil.dip2px(context, 195);
				break;
			case SimbaChatMessage.IMAGETYPE:
				leftTextView.setVisibility(View.GONE);
				rightTextView.setVisibility(View.VISIBLE);
				leftLine.setVisibility(View.GONE);
				rightLine.setVisibility(View.VISIBLE);
				mWidth = ToolUtil.dip2px(context, 130);
				centerTextView.setBackgroundResource(R.drawable.popup_left);
				break;
			case SimbaChatMessage.AUDIOTYPE:
			case SimbaChatMessage.LOCALTYPE:
			case SimbaChatMessage.VOIPRECORDTYPE:
				leftTextView.setVisibility(View.GONE);
				rightTextView.setVisibility(View.GONE);
				leftLine.setVisibility(View.GONE);
				rightLine.setVisibility(View.GONE);
				centerTextView.setBackgroundResource(R.drawable.popup_one);
				mWidth = ToolUtil.dip2px(context, 130);
				break;
			case SimbaChatMessage.OFFLINEFILETYPE:
				leftTextView.setVisibility(View.GONE);
				rightTextView.setVisibility(View.VISIBLE);
				leftLine.setVisibility(View.GONE);
				rightLine.setVisibility(View.VISIBLE);
				mWidth = ToolUtil.dip2px(context, 130);
				centerTextView.setBackgroundResource(R.drawable.popup_left);
				break;
			default:
				leftTextView.setVisibility(View.GONE);
				rightTextView.setVisibility(View.GONE);
				leftLine.setVisibility(View.GONE);
				rightLine.setVisibility(View.GONE);
				centerTextView.setBackgroundResource(R.drawable.popup_one);
				mWidth = ToolUtil.dip2px(context, 130);
				break;
			}
    		// Applies the chosen width to the window; mWidth keeps the same value for the offset
    		// math in show.
    		window.setWidth(mWidth);
    	}
    }

    /**
     * Drops the bar from view, centered on xoffset and lifted yoffset + 104 px; initTextView must
     * come after preShow so its width wins.
     */
    public void show(View view, int xoffset, int yoffset,boolean isLeft) {
        preShow();
        
        int[] location = new int[2];
        initTextView();
        // 获得控件位于屏幕中的坐标
        anchor.getLocationOnScreen(location);

        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        int x=xoffset;
        int y=-yoffset;
        // Both branches override the starting x and y. Left side, xoffset 200 and mWidth 260: x =
        // 200 - 130 = 70. Right side with xoffset 100: 200 < 260, so x = 200 - 260 - 10 = -70;
        // with xoffset 200: 400 >= 260, so x = 70 as on the left. In every case y = -yoffset -
        // 104.
        if(isLeft){
        	x=xoffset-(mWidth/2);
        	y=-yoffset-104;
        }else{
        	if(xoffset*2<mWidth){
        		x=xoffset*2-mWidth-10;
        	}else{
        		x=xoffset-(mWidth/2);
        	}
        	y=-yoffset-104;
        }

        window.showAsDropDown(view, x,y );

        // Fades the content from half to full opacity over 100 ms.
        AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
        aa.setDuration(200/2);
        root.startAnimation(aa);
    }

    /**
     * Resets the window to a fixed 390 px width and wrap-content height, makes it touchable,
     * focusable and closable by outside touches, and reattaches root on each show.
     */
    protected void preShow() {
		window.setWidth(390);
		window.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(root);
    }
    
    public interface ChatFunOper{
    	void copyMessage(SimbaChatMessage message);
    	void deleteMessage(SimbaChatMessage message);
    	void forwardMessage(SimbaChatMessage message);
    	void uploadImageMessage(SimbaChatMessage message);
    }

	/**
	 * Clicks do nothing until a message is set. Copy calls the listener before dismissing, while
	 * delete and forward dismiss first; a null listener just closes the window.
	 */
	@Override
	public void onClick(View v) {
		if(message == null)
			return;
		
		switch (v.getId()) {
		case R.id.chatfun_text_left:
			if(mChatFunOper != null)
				mChatFunOper.copyMessage(message);
			window.dismiss();
			break;
		case R.id.chatfun_text_center:
			window.dismiss();
			if(mChatFunOper != null)
				mChatFunOper.deleteMessage(message);
			break;
		case R.id.chatfun_text_right:
			window.dismiss();
			if(mChatFunOper != null)
				mChatFunOper.forwardMessage(message);
			break;
		default:
			break;
		}
	}
}
