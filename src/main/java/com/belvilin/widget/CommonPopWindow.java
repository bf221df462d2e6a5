package com.belvilin.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belvilin.componet.adaper.LoginRecordAdpter;

/**
 * Drop-down list of saved accounts shown under the user-name field of the login dialog.
 */
public class CommonPopWindow extends XSPopupWindow {

    public CommonPopWindow(Context context, LoginRecordAdpter adapter) {
        super(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    /**
     * Shows the list under the anchor, as wide as it. No dimming: the caller replaces the dismiss
     * listener that would undo it.
     */
    public void showPopupWondow(RelativeLayout anchor) {
        setWidth(anchor.getWidth());
        showAsDropDownWithNoDark(anchor);
    }
}
