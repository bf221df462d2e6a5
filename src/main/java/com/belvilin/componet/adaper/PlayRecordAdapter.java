/*
 * Binds a list of play-record models into RecyclerView rows that each show a thumbnail, a name, a
 * progress line and an icon picked by whether the record is from a mobile platform. The adapter
 * holds the caller's list reference rather than a copy and reads it on every bind and count.
 * Tapping a bound row opens FullScreenActivity with the record's name, a vid taken from its period
 * URL and its play time turned into milliseconds.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garravex.pad.R;
import com.belvilin.bean.VideoPlayRecordModel;
import com.belvilin.componet.ui.activity.subject.FullScreenActivity;
import com.belvilin.utils.ThumbUtil;
import com.belvilin.utils.TimeUtil;
import com.belvilin.utils.XSVideoUtil;

import java.util.List;

public class PlayRecordAdapter extends RecyclerView.Adapter<PlayRecordAdapter.ViewHolder> {
    private List<VideoPlayRecordModel> models;
    private Context context;
    private LayoutInflater layoutInflater;

    public PlayRecordAdapter(Context context, List<VideoPlayRecordModel> models) {
        this.context = context;
        this.models = models;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row's XML layout params be resolved
        // against the RecyclerView, while the RecyclerView itself attaches the view later.
        View view = layoutInflater.inflate(R.layout.listview_item_play_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null record, or one without a format, leaves the recycled row showing whatever it held
        // before, and it keeps its old click listener.
        final VideoPlayRecordModel videoPlayRecordModel = models.get(position);
        if (videoPlayRecordModel != null && videoPlayRecordModel.getFormat() != null) {
            final VideoPlayRecordModel.VideoPlayRecordFormatModel videoPlayRecordFormat = videoPlayRecordModel.getFormat();
            ImageLoader.getInstance().displayImage(ThumbUtil.getImagUrlForName(videoPlayRecordFormat.getImage()), holder.ivSubject);
            holder.tvSubjectTitle.setText(videoPlayRecordFormat.getName());
            // The progress text joins the period order with the play time run through
            // TimeUtil.getTimeFromSecond, so getPlay_time is treated as a count of seconds here.
            String intro = "观看至第" + videoPlayRecordFormat.getPeriodOrder() + "节 " + TimeUtil.getTimeFromSecond(videoPlayRecordModel.getPlay_time());
            Drawable drawable;
            if (videoPlayRecordFormat.isMobilePlatform()) {
                drawable = context.getResources().getDrawable(R.drawable.play_record_ic_mobile);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.play_record_ic_computer);
            }
            // setCompoundDrawables draws nothing for a drawable without bounds, so the icon's
            // bounds are set to its minimum width and height first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tvIntro.setCompoundDrawables(drawable, null, null, null);
            holder.tvIntro.setText(intro);
            // Each bind of a record with a format replaces the row's listener, so a recycled row
            // opens the video of the record now shown in it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play time is multiplied by 1000 to give milliseconds: a play time of 95
                    // seconds starts playback at 95000.
                    FullScreenActivity.startThisActivity(context, videoPlayRecordFormat.getName(), XSVideoUtil.getVid(videoPlayRecordFormat.getPeriodUrl()),Integer.valueOf(videoPlayRecordModel.getPlay_time()) *1000);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it names a slot in the list rather than a particular
        // record.
        return position;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up the three row views once when the holder is created, so binding only sets their
     * content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSubject;
        TextView tvSubjectTitle;
        TextView tvIntro;

        public ViewHolder(View itemView) {
            super(itemView);
            ivSubject = itemView.findViewById(R.id.ivSubject);
            tvSubjectTitle = itemView.findViewById(R.id.tvSubjectTitle);
            tvIntro = itemView.findViewById(R.id.tvIntro);
        }
    }
}
