/*
 * Hides the badge for a level of 0 or below. Otherwise the level-list picks its item from the
 * image level.
 */
package com.belvilin.utils;

import android.view.View;
import android.widget.ImageView;

import com.garravex.pad.R;

/**
 * User level badge: R.drawable.ic_user_level is a level-list, one item per level.
 */
public class LevelUtil {

    public static void setLevelIcon(ImageView imageView, int level) {
        if (imageView == null) {
            return;
        }
        if (level <= 0) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        // The resource is set before the level so that the level applies to this drawable.
        imageView.setImageResource(R.drawable.ic_user_level);
        imageView.setImageLevel(level);
    }
}
