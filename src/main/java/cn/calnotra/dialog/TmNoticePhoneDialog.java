/*
 * Shows a notice dialog saying a free call from the given number is coming, with a looping waiting
 * animation. The constructor builds the whole custom view at once, hands it to the
 * SimpleDailogBuilder base, clears its frame padding and lets a tap outside close the dialog.
 */
package cn.calnotra.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.util.UIHelper;
import cn.garvavan.activity.R;

/**
 * 收到免费电话dialog
 */
public class TmNoticePhoneDialog extends SimpleDailogBuilder {

    public TmNoticePhoneDialog(Context context, String phoneNum) {
        super(context);
        init(phoneNum);
    }

    private void init(String phoneNum) {

        View custview = LayoutInflater.from(getContext()).inflate(R.layout.tm_dialog_noticephone, null);
        TextView tv = (TextView) custview.findViewById(R.id.tmDialogNoticePhone_tv);
        ImageView iv = (ImageView)custview.findViewById(R.id.tmDialogNoticePhone_iv);
        // The drawable is cast to AnimationDrawable, so the resource must be an animation list;
        // start begins the frame loop.
        iv.setImageResource(R.anim.listanim_waitphone);
        AnimationDrawable ad = (AnimationDrawable)iv.getDrawable();
        ad.start();
        
        String content = "你将收到来自" + phoneNum + "的免费电话，接听后等待其他人进入会议...";
        // UIHelper.setFilterStr receives both the phone number and the full sentence that contains
        // it.
        UIHelper.setFilterStr(tv, phoneNum, content); 
        
        setCustomView(custview, getContext());
        // mFrameLayoutCustomView is the base builder's frame, filled by setCustomView, so the
        // padding is cleared only after that call.
        this.mFrameLayoutCustomView.setPadding(0, 0, 0, 0);
        //点击对话框以外，关闭
        isCancelableOnTouchOutside(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
