/*
 * Live-stream counterpart of the controller view holder. It has the same header, bottom, middle,
 * hint and brightness regions, adds a refresh button and an extra hint text, and has no seek bar,
 * times, drawer, loading-bar or setUI operations.
 */
package com.belvilin.widget.video.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public interface ILiveHolder {
    View getRootView();

    View getHeader();

    View getBottom();

    View getMiddle();
    View getHint();

    View getBright();

    View getOnceHeader();

    View getOnceBack();

    View getContent();

    TextView getTitle();

    ImageView getIvZoom();

    ImageView getIvRefresh();
    TextView getTvHintMsg();

    ImageView getIvHintLogo();

    ImageView getIvMiddleCover();

    ImageView getIvHeaderCover();

    ImageView getBack();
    View getCollection();
    TextView getOnceTitle();
    TextView getTvHint();

    void hideBottom();

    void hideHeader();

    void hideHint();

    void hideMiddle();

    void showBottom();

    void showHeader();

    void showHint(int logo, String msg);

    void showMiddle();

}
