/*
 * Builds view animations for a pop-up button menu and its switch button. Four factory methods make
 * rotate, alpha, scale and translate animations, and the other methods combine them.
 * startOpenAnimation makes the menu and its children visible and grows it from a tenth to full
 * size; startCloseAnimation shrinks it and hides everything when the shrink ends. Two public
 * static flags, shared by all callers, mark an open or close in progress, so a repeated request
 * returns false instead of restarting, and each animation's end listener clears both flags.
 */
package cn.calnotra.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class UgcAnimations {

		public static Animation getRotateAnimation(float fromDegrees, float toDegrees, long durationMillis) {
	        // Pivots at the view's centre (0.5 of its own width and height); fillAfter keeps the
	        // final angle once it ends.
	        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        rotate.setDuration(durationMillis);
	        rotate.setFillAfter(true);
	        return rotate;
	    }

	    public static Animation getAlphaAnimation(float fromAlpha, float toAlpha, long durationMillis) {
	        AlphaAnimation alpha = new AlphaAnimation(fromAlpha, toAlpha);
	        alpha.setDuration(durationMillis);
	        alpha.setFillAfter(true);
	        return alpha;
	    }

	    public static Animation getScaleAnimation(float fromeX, float toX, float fromeY, float toY, long durationMillis) {
	        // Pivots at the view's left edge and bottom (0 and 1 of its own width and height), so
	        // the view grows or shrinks toward its bottom-left corner. Unlike the other factories
	        // it does not set fillAfter.
	        ScaleAnimation scale = new ScaleAnimation(fromeX, toX, fromeY, toY, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
	        scale.setDuration(durationMillis);
	        return scale;
	    }

	    public static Animation getTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, 
	    		long durationMillis) {
	        // The deltas are absolute pixel offsets, since this constructor takes no relative
	        // types.
	        TranslateAnimation translate = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
	        translate.setDuration(durationMillis);
	        translate.setFillAfter(true);
	        return translate;

	    }
	
	    /**
	     * Set while an open or close is running and cleared by the end listeners;
	     * startOpenAnimation and startCloseAnimation read and set them while synchronized on the
	     * class.
	     */
	    public static boolean openAnimStart = false;
	    public static boolean closeAnimStart = false;
	 
	   /**
	     * 打开按钮列表
	     */
	    public static synchronized boolean startOpenAnimation(final RelativeLayout relativeLayout, long durationMillis, final View parentView){
	    	// A second open while one is running is refused; starting an open clears
	    	// closeAnimStart, so a close may begin before the open ends.
	    	if (!openAnimStart) {
	    		
	    		parentView.setVisibility(View.VISIBLE);
	    		
	    		openAnimStart = true;
	    		closeAnimStart = false;
	    		
	    		relativeLayout.setVisibility(View.VISIBLE);
	    		// Every child is cast to LinearLayout, so any other child type throws
	    		// ClassCastException; all are made visible because a previous close hid them.
	    		for(int i=0;i<relativeLayout.getChildCount();++i) {
	    			LinearLayout childLayout = (LinearLayout)relativeLayout.getChildAt(i);
	    			childLayout.setVisibility(View.VISIBLE);
	    		}
				
			    AnimationSet animationSet = new AnimationSet(true);
				// Scales from 0.1 to 1.0 on both axes toward the bottom-left corner; for example,
				// a 200-pixel-wide menu starts 20 pixels wide.
				animationSet.addAnimation(getScaleAnimation(0.1f,1.0f,0.1f,1.0f, durationMillis)); 
				relativeLayout.startAnimation(animationSet);
				animationSet.setFillAfter(true);
				animationSet.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation arg0) {

					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
						// Clearing both flags once the grow ends lets the next open or close
						// start.
						openAnimStart = false;
						closeAnimStart = false;
					}
				});

				return true;
	    	}
	    	else
	    		return false;
	    }
	    
	    /**
	     * 关闭按钮列表
	     */
	    public static synchronized boolean startCloseAnimation(final RelativeLayout relativeLayout, long durationMillis, final View parentView) {
	    	// Same guard as opening: a running close refuses another, and clearing openAnimStart
	    	// lets an open start before the close ends.
	    	if (!closeAnimStart) {
	    		closeAnimStart = true;
	    		openAnimStart = false;
				
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(getScaleAnimation(1.0f,0.1f,1.0f,0.1f, durationMillis)); 
				relativeLayout.startAnimation(animationSet);
				animationSet.setFillAfter(true);
				animationSet.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
						// Hiding waits for the shrink to end, so the menu stays visible while it
						// animates; the children are hidden too, which is why an open must show
						// them again.
						relativeLayout.setVisibility(View.GONE);
						parentView.setVisibility(View.GONE);
                        for (int i = 0; i < relativeLayout.getChildCount(); ++i) {
                            LinearLayout childLayout = (LinearLayout) relativeLayout.getChildAt(i);
                            childLayout.setVisibility(View.GONE);
                        }
						closeAnimStart = false;
						openAnimStart = false;
					}
				});

				return true;
	    	}
	    	else 
	    				return false;
	    }
	    
	    /**
	     * 点击动画
	     * @param durationMillis
	     * @return
	     */
	    public static Animation clickAnimation(long durationMillis) {
	    	// The set's duration is applied to each child, and true makes the children share the
	    	// set's interpolator. Alpha falls to 0.3 while the view grows to 1.5 times its size
	    	// toward its bottom-left corner.
	    	AnimationSet animationSet = new AnimationSet(true); 
			animationSet.addAnimation(getAlphaAnimation(1.0f,0.3f, durationMillis)); 
			animationSet.addAnimation(getScaleAnimation(1.0f,1.5f, 1.0f,1.5f, durationMillis)); 
			animationSet.setDuration(durationMillis);
			return animationSet;
	    }
	    
	    /**
	     * 未点击项的缩小淡出动画
	     * @param durationMillis
	     * @return
	     */
	    public static Animation unClickAnimation(long durationMillis) {
	    	// Same fade to 0.3 as clickAnimation, but the view shrinks to 0.1 of its size toward
	    	// its bottom-left corner.
	    	AnimationSet animationSet = new AnimationSet(true);
	    	animationSet.addAnimation(getAlphaAnimation(1.0f,0.3f, durationMillis));
			animationSet.addAnimation(getScaleAnimation(1.0f,0.1f, 1.0f,0.1f, durationMillis));
			animationSet.setDuration(durationMillis);
			return animationSet;
	    }
	
	    // 按钮开关动画效果
	    public static Animation createHintSwitchAnimation(boolean expanded) {
	    	
	    	// With expanded true the button turns from 45 to 0 degrees, otherwise from 0 to 45,
	    	// around its centre in 100 ms while slowing down; fillAfter keeps the end angle so the
	    	// button stays turned.
	    	RotateAnimation animation = new RotateAnimation(expanded ? 45 : 0,
					                                             expanded ? 0 : 45, Animation.RELATIVE_TO_SELF,
					                                             0.5f, Animation.RELATIVE_TO_SELF,
					                                             0.5f);
					    animation.setStartOffset(0);
					    animation.setDuration(100);
					    animation.setInterpolator(new DecelerateInterpolator());
					    animation.setFillAfter(true);
					    return animation;
	    
	    }
	    
}
