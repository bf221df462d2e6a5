/*
 * Shows a course's periods as text rows, tinting the one whose id matches selectId in a highlight
 * colour. setSelectId only stores the id, so the caller must refresh the list before the new
 * highlight appears. Rows whose period has a video URL pass taps to the registered
 * OnItemClickListener with the model and its position. Rows without a URL are greyed out and show
 * a toast when tapped.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.bean.BasePeriodModel;
import com.belvilin.utils.ToastUtil;

import java.util.List;

public class PlayerMenuAdapter extends RecyclerView.Adapter<PlayerMenuAdapter.ViewHolder> {
    /**
     * Matched against each model's getPeriodId during bind; it is 0 until setSelectId is called.
     */
    private int selectId;
    private Context mContext;
    List<BasePeriodModel> mList;
    private LayoutInflater mInflater;
    private OnItemClickListener mListener;

    public void setSelectId(int id) {
        this.selectId = id;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Can be set at any time, since the click handler reads the field when the tap happens;
        // while it is null, taps on playable rows do nothing.
        mListener = listener;
    }

    public PlayerMenuAdapter(Context context, List<BasePeriodModel> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
    }

    @Override
    public PlayerMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_ attributes on the item layout's root are not applied to
        // the inflated row.
        View view = mInflater.inflate(R.layout.item_select_video, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlayerMenuAdapter.ViewHolder holder, final int position) {
        final BasePeriodModel model = mList.get(position);
        // VIP periods get a section prefix numbered from position + 1, so the row at position 0
        // reads 第1节：followed by the name; other periods show only the name.
        if (model.isVip()) {
            holder.tvTitle.setText("第" + (position + 1) + "节：" + model.getPeriodName());
        } else {
            holder.tvTitle.setText(model.getPeriodName());
        }
        // The colour is set on every bind so that a recycled row drops a highlight left from its
        // previous period.
        if (selectId == model.getPeriodId()) {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.blue_f7));
        } else {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.bbbbbb));
        }
        if (!TextUtils.isEmpty(model.getVideo_url())) {
            // Enabling is restored explicitly because a recycled row may have been disabled by the
            // branch below.
            holder.tvTitle.setEnabled(true);
            holder.itemView.setEnabled(true);
            holder.itemView.setClickable(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(model, position);
                    }
                }
            });
        } else {
            holder.tvTitle.setEnabled(false);
            // Runs after the selection colour is set, so grey wins even for the selected period.
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.show(mContext, "该视频无资源");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Callback for taps on rows that have a video URL.
     */
    public interface OnItemClickListener {
        public void onItemClick(BasePeriodModel baseResource, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }

    }
}
