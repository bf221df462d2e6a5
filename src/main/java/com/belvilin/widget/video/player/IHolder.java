/*
 * Exposes the views of an on-demand player control layout: header, bottom bar with seek bar and
 * times, middle play controls, hint panel, brightness view, drawer and top menu buttons. It also
 * declares operations to show or hide these regions, the loading bar and a hint, and to switch
 * between full-screen and windowed layouts.
 */
package com.belvilin.widget.video.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilin.widget.CustomDrawerLayout;

public interface IHolder {
    View getRootView();

    View getHeader();

    View getBottom();

    View getMiddle();
    View getHint();

    View getBright();

    View getOnceHeader();

    View getOnceBack();

    View getContent();

    CustomDrawerLayout getDrawerLayout();

    ImageView getBack();

    TextView getOnceTitle();

    ImageView getPlayer();

    ImageView getPlayerNext();

    TextView getCurrentTime();

    TextView getTotalTime();

    SeekBar getSeekBar();

    ImageView getIvZoom();

    TextView getTitle();

    TextView getSelectDefinition();
    TextView getTvHintMsg();

    ImageView getIvHintLogo();

    ImageView getIvMiddleCover();

    ImageView getIvHeaderCover();

    View getSelectMenu();

    View getShare();

    View getCollection();

    void showBar();
    void hideBar();

    void hideBottom();

    void hideHeader();

    void hideHint();

    void hideMiddle();

    void setUI(boolean isFullScreen);

    void showBottom();

    void showHeader();

    /**
     * logo is a drawable resource id, shown beside msg in the hint panel.
     */
    void showHint(int logo, String msg);

    void showMiddle();



}
