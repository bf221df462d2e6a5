/*
 * Inflates the on-demand controller layout and caches each child view it needs, so a controller
 * reaches them through IHolder getters without repeated lookups. The loading indicator's frame
 * animation starts at construction, and showBar and hideBar only toggle its visibility. Header and
 * bottom bar are shown and hidden through AnimationUtil animations, while the hint panel switches
 * visibility directly. setUI swaps the chrome between full-screen and windowed modes.
 */
package com.belvilin.widget.video.player;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.utils.AnimationUtil;
import com.belvilin.widget.CustomDrawerLayout;

public class MurphyHolder implements IHolder {
    private View mRootView;
    private View mHeader,mBottom,mHint,mMiddle,mBright,mOnceHeader,rlContent;
    private ImageView ivBack,ivImageBar;
    private ImageView ivMiddleCover,ivHeaderCover;
    private ImageView ivHintLogo,ivOnceBack;
    private ImageView ivPlayer,ivPlayerNext,ivZoom;
    private TextView tvTitle,tvHintMsg,tvTotalTime,tvCurrentTime,tvSelectDefinition,tvOnceTitle;
    private SeekBar seekBar;
    private ImageView ivTopSelectMenu;
    private ImageView ivTopShare,ivTopCollection;

    private CustomDrawerLayout drawerLayout;

    public MurphyHolder(Context context){
        // With a null root, the layout is not attached, so the caller must add getRootView to a
        // parent itself.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_player_controller,null);
        ivImageBar=(ImageView) mRootView.findViewById(R.id.ivImageBar);
        // The cast requires ivImageBar's background in the layout to be an AnimationDrawable. It
        // is started once here and keeps running while showBar and hideBar toggle the view.
        AnimationDrawable ad=(AnimationDrawable) ivImageBar.getBackground();
        ad.start();
        // Each cast assumes the widget type declared for that id in the layout; a mismatch throws
        // ClassCastException at construction.
        drawerLayout =(CustomDrawerLayout)mRootView.findViewById(R.id.drawerLayout);
        rlContent =mRootView.findViewById(R.id.rlContent);
        mOnceHeader=mRootView.findViewById(R.id.rlOnceHeader);
        ivOnceBack=(ImageView) mRootView.findViewById(R.id.ivOnceBack);
        tvOnceTitle=(TextView)mRootView.findViewById(R.id.tvOnceTitle);

        mHeader=mRootView.findViewById(R.id.rlHeader);
        ivBack=(ImageView) mRootView.findViewById(R.id.ivBack);
        tvTitle =(TextView) mRootView.findViewById(R.id.tvTitle);
        ivHeaderCover=(ImageView) mRootView.findViewById(R.id.ivHeaderCover);
        // Field names differ from ids here: ivTopSelectMenu comes from ivSelectMenu,
        // ivTopCollection from iv_top_collection and ivTopShare from iv_top_share.
        ivTopSelectMenu =(ImageView) mRootView.findViewById(R.id.ivSelectMenu);
        ivTopCollection=(ImageView) mRootView.findViewById(R.id.iv_top_collection);
        ivTopShare=(ImageView) mRootView.findViewById(R.id.iv_top_share);
        mBottom=mRootView.findViewById(R.id.rlBottom);
        tvCurrentTime =(TextView) mRootView.findViewById(R.id.tvCurrentTime);
        tvTotalTime =(TextView) mRootView.findViewById(R.id.tvTotalTime);
        seekBar =(SeekBar)mRootView.findViewById(R.id.seekBar);
        ivZoom =(ImageView) mRootView.findViewById(R.id.ivZoom);
        tvSelectDefinition =(TextView) mRootView.findViewById(R.id.tvSelectDefinition);
        mMiddle=mRootView.findViewById(R.id.rlMiddle);
        ivMiddleCover=(ImageView) mRootView.findViewById(R.id.ivMiddleCover);
        // ivPlayer is looked up from ivPlay and ivPlayerNext from ivNext.
        ivPlayer =(ImageView) mRootView.findViewById(R.id.ivPlay);
        ivPlayerNext =(ImageView) mRootView.findViewById(R.id.ivNext);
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
        // Returns the back ImageView typed as a plain View.
        return ivOnceBack;
    }

    @Override
    public View getContent() {
        return rlContent;
    }

    @Override
    public CustomDrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public TextView getSelectDefinition() {
        return tvSelectDefinition;
    }

    @Override
    public TextView getOnceTitle() {
        return tvOnceTitle;
    }

    @Override
    public ImageView getPlayer() {
        return ivPlayer;
    }

    @Override
    public ImageView getPlayerNext() {
        return ivPlayerNext;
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
    public TextView getCurrentTime() {
        return tvCurrentTime;
    }

    @Override
    public TextView getTotalTime() {
        return tvTotalTime;
    }

    @Override
    public SeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    public ImageView getIvZoom() {
        return ivZoom;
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
    public View getSelectMenu() {
        // The menu, share and collection getters return ImageViews typed as View.
        return ivTopSelectMenu;
    }

    @Override
    public View getShare() {
        return ivTopShare;
    }

    @Override
    public View getCollection() {
        return ivTopCollection;
    }
    public void showBar(){
        // Only visibility changes; the animation was started in the constructor.
        ivImageBar.setVisibility(View.VISIBLE);
    }
    public void hideBar(){
        // GONE also frees the indicator's layout space, not just hides it.
        ivImageBar.setVisibility(View.GONE);
    }
    @Override
    public void hideBottom() {
        // The bottom bar uses AnimationUtil's Down variants and the header its Up variants, paired
        // between show and hide.
        AnimationUtil.hideDownAnimate(mBottom);
    }

    @Override
    public void hideHeader() {
        AnimationUtil.hideUpAnimate(mHeader);
    }

    @Override
    public void hideHint() {
        // Unlike the header and bottom bar, the hint panel is hidden at once, without animation.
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
        // The panel is made visible first, then its logo resource and message are filled in.
        mHint.setVisibility(View.VISIBLE);
        ivHintLogo.setImageResource(logo);
        tvHintMsg.setText(msg);
    }

    @Override
    public void showMiddle() {

    }



    @Override
    public void setUI(boolean isFullScreen) {

        // Full screen shows the select menu, next button, collection and share and sets zoom_in;
        // windowed mode makes those four GONE and sets zoom_icon, so setUI(false) hides four
        // views.
        if(isFullScreen){
            ivTopSelectMenu.setVisibility(View.VISIBLE);
            ivPlayerNext.setVisibility(View.VISIBLE);
            ivZoom.setImageResource(R.drawable.zoom_in);
            ivTopCollection.setVisibility(View.VISIBLE);
            ivTopShare.setVisibility(View.VISIBLE);
        }else{
            ivTopCollection.setVisibility(View.GONE);
            ivTopShare.setVisibility(View.GONE);
            ivTopSelectMenu.setVisibility(View.GONE);
            ivPlayerNext.setVisibility(View.GONE);
            ivZoom.setImageResource(R.drawable.zoom_icon);

        }
    }
}
