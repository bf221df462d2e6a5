/*
 * Static helpers that slide a view vertically in or out over 500 ms, fade it by setting alpha, or
 * animate a float property on any object.
 */
package com.belvilin.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 动画的用
 *
 *
 */
public class AnimationUtil {


    /**
     * 动画的起始位置到终点位置都是绝对位置
     */
    public static void hideUpAnimate(View view){
        // Offsets are in pixels relative to the view's own position, here moving up by its
        // measured height. Visibility is changed as soon as the animation starts, not when it
        // ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,-view.getMeasuredHeight());
        translateAnimation.setDuration(500);
        view.startAnimation(translateAnimation);
        view.setVisibility(View.GONE);
    }

    public static void hideDownAnimate(View view){
        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,view.getMeasuredHeight());
        translateAnimation.setDuration(500);
        view.startAnimation(translateAnimation);
        view.setVisibility(View.GONE);
    }

    public static void showUpAnimate(View view){
        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,-view.getMeasuredHeight(),0);
        translateAnimation.setDuration(500);
        view.startAnimation(translateAnimation);
        view.setVisibility(View.VISIBLE);
    }

    public static void showDownAnimate(View view){
        // The parent height is only logged here. The slide uses the view's own measured height.
        int height = ((View)view.getParent()).getHeight();
        L.d(height+"");
        L.d(view.getMeasuredHeight()+"");
        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,view.getMeasuredHeight(),0);
        translateAnimation.setDuration(500);
        view.startAnimation(translateAnimation);
        view.setVisibility(View.VISIBLE);
    }

    public static void showParentDownAnimate(View view){
        int height = ((View)view.getParent()).getHeight();
        // The view starts one full parent height below its laid-out position and slides back to
        // it.
        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,height,0);
        translateAnimation.setDuration(500);
        view.startAnimation(translateAnimation);
        view.setVisibility(View.VISIBLE);
    }


    /**
     * 透明度变化,从 fromAlpha 到 toAlpha
     * 0:0f
     * 1:1f
     * @param view
     * @param fromAlpha
     */
    public static void alphaAnimate(View view,float fromAlpha,float toAlpha){
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha,toAlpha);
        // A 1 ms duration with fillAfter keeps the target alpha once applied, so the alpha is in
        // effect set, not faded.
        alphaAnimation.setDuration(1);
        alphaAnimation.setFillAfter(true);
        view.setAnimation(alphaAnimation);
    }

    /**
     * 平抛运动
     */
    public static void freeFallAnimate(View view){
    }

    public static void zoomAnimate(Object object, float begin, float end, Animator.AnimatorListener listener){
        // ObjectAnimator sets a property named "value" by reflection, so the target needs a
        // matching float setter. The listener is attached before start so it sees the start event.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(object, "value", begin, end).setDuration(300);
        objectAnimator.addListener(listener);
        objectAnimator.start();
    }
}
