/*
 * Confirms sending a message to a chat contact in a styled dialog built on NiftyDialogBuilder.
 * init sets the custom layout and finds the views, and it must run before initComponentValue,
 * which fills those views. Each constructor stores the contact and message, shows the content
 * according to its message type, and wires the two buttons. Button 1 only closes the dialog.
 * Button 2 also hands the contact and the current text of the edit field to the
 * OnSureClickListener. createCheckReceiveDialog builds and shows a dialog in one call.
 */
package cn.calnotra.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.dialog.custom.NiftyDialogBuilder;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.UIUtils;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ReceiveDialog extends NiftyDialogBuilder {	
    
    protected EditText mContentEditText;
    protected ImageView mImageView;
    protected TextView mTranspondText;
    /**
     * Set by a constructor or by setBtnListener. It is read only when button 2 is clicked, so
     * setting it after construction still takes effect.
     */
    private OnSureClickListener listener;
    
    String mTitle;
    int mSessionid;
    int mCcuserid;
    int mContactType;
    String mContent;
    int mMsgType;
    int mModule;
    /**
     * This contact is passed back to the listener. The first full constructor builds it from
     * separate values; the second uses the caller's object, which may be null.
     */
    ChatContactBean mContact;
    
    public ReceiveDialog(Context context) {
        super(context, R.style.dialog_untran);
    }
    
    
    /**
     * Replaces any listener given to a constructor.
     */
    public void setBtnListener(OnSureClickListener listener){
        this.listener = listener;
    }

    public ReceiveDialog(Context context, String title, int sessionid, int ccuserid, int contactType, String msg, int msgType,int module,OnSureClickListener listener) {
        this(context);
        mTitle = title;
        mSessionid = sessionid;
        mCcuserid = ccuserid;
        mContactType = contactType;
        mContent = msg;
        mMsgType = msgType;
        mModule = module;
        
        // A fresh bean carries only the session id, ccuserid, type and name given here.
        mContact = new ChatContactBean();
        mContact.sessionId = sessionid;
        mContact.ccuserid = ccuserid;
        mContact.type = contactType;
        mContact.contactName = title;
        
        this.listener = listener;
        
        initComponentValue();
        initEvent();
    }
    
    public ReceiveDialog(Context context,ChatContactBean contact, String msg, int msgType,int module,OnSureClickListener listener) {
        this(context);
        
        // With a null contact, the title stays null and the ids stay 0, so no title is set and the
        // listener receives null.
        if(contact != null){
            mTitle = contact.contactName;
            mSessionid = contact.sessionId;
            mCcuserid = contact.ccuserid;
            mContactType =contact. type;
        }
        
        mContent = msg;
        mMsgType = msgType;
        mModule = module;
        
        mContact = contact;
        
        this.listener = listener;
        
        initComponentValue();
        initEvent();
    }
    
    @Override
    protected void init(Context context) {
        super.init(context);

        // The layout must be in place before initComponent, because the view lookups search inside
        // it.
        setCustomView(R.layout.dialog_receivemsg);
        
        initComponent();
    }

    public void initComponent(){

        mTranspondText = (TextView) findViewById(R.id.receive_text_transpond);
        mContentEditText = (EditText) findViewById(R.id.receive_text_content);
        mImageView = (ImageView) findViewById(R.id.receive_img);
    }

    public void initEvent(){

        this.setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard attached to the edit field before closing, so it does
                // not stay open over the screen underneath.
                UIUtils.closeBoard(mContext, mContentEditText);
                dismiss();
            }
        });
        
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        
        this.setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.closeBoard(mContext, mContentEditText);
                dismiss();
                // The text is read at click time, so the listener gets whatever the user typed.
                // For the image types, this code never fills the hidden field.
                if(listener != null){
                    listener.onSureClick(mContact,mContentEditText.getText().toString());
                }
            }
        });
    }

    public void initComponentValue(){
        // mMsgType chooses the view. 1 shows editable text with smileys rendered and the cursor at
        // the end. 2 loads a local image path. 3 loads mContent as given. 4 shows read-only text.
        // Any other value leaves the layout as it was inflated.
        if (mMsgType == 1) {
            mContentEditText.setText(Smileyhelper.getInstance().getSpannableString(mContent));
            mImageView.setVisibility(View.GONE);
            if(!TextUtil.isEmpty(mContent)){
                mContentEditText.setSelection(mContent.length());
            }
        } else if (mMsgType == 2) {
            // local image file
            mContentEditText.setVisibility(View.GONE);
            mTranspondText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("file://"+mContent, mImageView);
        }  else if (mMsgType == 3) {
            mContentEditText.setVisibility(View.GONE);
            mTranspondText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(mContent, mImageView);
        } else if (mMsgType == 4) {
            mContentEditText.setVisibility(View.VISIBLE);
            mTranspondText.setVisibility(View.GONE);
            mContentEditText.setEnabled(false);
            mContentEditText.setText(mContent);
        }
        
        // Without a title, the base dialog's title is left untouched.
        if(mTitle != null){
            withTitle(mTitle);
        }
        
        // The button texts are set on every path, whatever the message type.
        this.withButton1Text(R.string.cancel);
        this.withButton2Text(R.string.ok);
    }
    
    public static void createCheckReceiveDialog(Context context,ChatContactBean contact, String msg, int msgType,int module,OnSureClickListener listener){
        ReceiveDialog dialog = new ReceiveDialog(context,contact,msg,msgType,module,listener);
        dialog.show();
    }
    
    public interface  OnSureClickListener {
        public void onSureClick(ChatContactBean contact,String msg);
    }
}
