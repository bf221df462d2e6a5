package com.belvilin.componet.adaper;

import android.content.Context;

import com.belvilin.bean.BasePeriodModel;

import java.util.List;

/**
 * Period list of the course detail page. Rows and selection come from PlayerMenuAdapter; only the
 * listener differs, taking the position first.
 */
public class CourseMenuAdapter extends PlayerMenuAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, BasePeriodModel model);
    }

    public CourseMenuAdapter(Context context, List<BasePeriodModel> list) {
        super(context, list);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new PlayerMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BasePeriodModel model, int position) {
                listener.onItemClick(position, model);
            }
        });
    }
}
