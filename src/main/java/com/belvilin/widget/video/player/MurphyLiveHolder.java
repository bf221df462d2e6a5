/*
 * Builds the live-stream controller the same way MurphyHolder builds the on-demand one: inflate an
 * unattached layout, start the loading animation, cache child views for the ILiveHolder getters.
 * It adds a refresh button and a second hint text. The loading indicator is found and animated but
 * is not exposed by any getter or method here. getCollection returns null, so callers must check
 * before using it.
 */
package com.belvilin.widget.video.player;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.utils.AnimationUtil;

public class MurphyLiveHolder implements ILiveHolder {
    private View mRootView;
    private View mHeader,mBottom,mHint,mMiddle,mBright,mOnceHeader,rlContent;
    private ImageView ivBack,ivImageBar;
    private ImageView ivMiddleCover,ivHeaderCover;
    private ImageView ivHintLogo;
    private ImageView ivZoom,ivRefresh,ivOnceBack;
    private TextView tvTitle,tvHintMsg,tvOnceTitle,tv_Hint;

    public MurphyLiveHolder(Context context){
        // Inflated with no parent; the owner attaches getRootView itself.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_player_live_controller,null);
        ivImageBar=(ImageView) mRootView.findViewById(R.id.ivImageBar);
        // Requires an AnimationDrawable background on ivImageBar; the animation starts once here.
        AnimationDrawable ad=(AnimationDrawable) ivImageBar.getBackground();
        ad.start();
        rlContent =mRootView.findViewById(R.id.rlContent);
        mOnceHeader=mRootView.findViewById(R.id.rlOnceHeader);
        ivOnceBack=(ImageView) mRootView.findViewById(R.id.ivOnceBack);
        tvOnceTitle=(TextView)mRootView.findViewById(R.id.tvOnceTitle);
        // tv_Hint is a text view separate from tvHintMsg in the hint panel, and is exposed through
        // getTvHint.
        tv_Hint=(TextView)mRootView.findViewById(R.id.tv_Hint);
        mHeader=mRootView.findViewById(R.id.rlHeader);
        ivBack=(ImageView) mRootView.findViewById(R.id.ivBack);
        tvTitle =(TextView) mRootView.findViewById(R.id.tvTitle);
        ivHeaderCover=(ImageView) mRootView.findViewById(R.id.ivHeaderCover);

        mBottom=mRootView.findViewById(R.id.rlBottom);
        ivZoom=(ImageView) mRootView.findViewById(R.id.ivZoom);
        // The refresh button takes the place that the seek bar and times hold in the on-demand
        // layout.
        ivRefresh=(ImageView) mRootView.findViewById(R.id.ivRefresh);

        mMiddle=mRootView.findViewById(R.id.rlMiddle);
        ivMiddleCover=(ImageView) mRootView.findViewById(R.id.ivMiddleCover);

        mHint=mRootView.findViewById(R.id.rlHintView);
        ivHintLogo=(ImageView) mRootView.findViewById(R.id.ivHintLogo);
        tvHintMsg =(TextView) mRootView.findViewById(R.id.tvHintMsg);
        mBright=mRootView.findViewById(R.id.vBrightness);
    }



    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public View getHeader() {
        return mHeader;
    }

    @Override
    public View getBottom() {
        return mBottom;
    }

    @Override
    public View getHint() {
        return mHint;
    }

    @Override
    public View getMiddle() {
        return mMiddle;
    }

    @Override
    public View getBright() {
        return mBright;
    }

    @Override
    public View getOnceHeader() {
        return mOnceHeader;
    }

    @Override
    public View getOnceBack() {
        return ivOnceBack;
    }

    @Override
    public View getContent() {
        return rlContent;
    }

    @Override
    public TextView getOnceTitle() {
        return tvOnceTitle;
    }

    @Override
    public ImageView getBack() {
        return ivBack;
    }

    @Override
    public TextView getTitle() {
        return tvTitle;
    }

    @Override
    public ImageView getIvZoom() {
        return ivZoom;
    }

    @Override
    public ImageView getIvRefresh() {
        return ivRefresh;
    }


    @Override
    public ImageView getIvHintLogo() {
        return ivHintLogo;
    }

    @Override
    public TextView getTvHintMsg() {
        return tvHintMsg;
    }

    @Override
    public ImageView getIvMiddleCover() {
        return ivMiddleCover;
    }

    @Override
    public ImageView getIvHeaderCover() {
        return ivHeaderCover;
    }

    @Override
    public View getCollection() {
        // No collection view is looked up for the live layout, so this is always null.
        return null;
    }

    @Override
    public TextView getTvHint() {
        return tv_Hint;
    }


    @Override
    public void hideBottom() {
        // Bottom bar slides with the Down variants and header with the Up variants of
        // AnimationUtil, as in MurphyHolder.
        AnimationUtil.hideDownAnimate(mBottom);
    }

    @Override
    public void hideHeader() {
        AnimationUtil.hideUpAnimate(mHeader);
    }

    @Override
    public void hideHint() {
        // Hidden immediately with GONE, with no animation.
        mHint.setVisibility(View.GONE);
    }

    @Override
    public void hideMiddle() {

    }

    @Override
    public void showBottom() {
        AnimationUtil.showDownAnimate(mBottom);
    }

    @Override
    public void showHeader() {
        AnimationUtil.showUpAnimate(mHeader);
    }

    @Override
    public void showHint(int logo, String msg) {
        // Shows the panel, then sets the logo from a drawable resource id and the message text.
        mHint.setVisibility(View.VISIBLE);
        ivHintLogo.setImageResource(logo);
        tvHintMsg.setText(msg);
    }

    @Override
    public void showMiddle() {

    }



}
