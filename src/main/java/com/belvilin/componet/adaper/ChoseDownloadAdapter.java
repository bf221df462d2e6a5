/*
 * Lists periods for a download picker, showing each period's name, the size from
 * DefinitionManager.getCacheDefinitionFileSize and a ProgressButton. Each bind looks up an
 * existing Downloader by the video's vid through VideoServiceImpl, then writes a download status
 * back into the model. Rows with no positive size are disabled and labelled 无资源. Taps on a row or
 * on its button go to the OnItemClickListener with the model, downloader and position.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.download.Downloader;
import com.belvilin.bean.BasePeriodModel;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.service.impl.VideoServiceImpl;
import com.belvilin.utils.DefinitionManager;
import com.belvilin.utils.FileUtil;
import com.belvilin.utils.XSVideoUtil;
import com.belvilin.widget.ProgressButton;

import java.util.List;

public class ChoseDownloadAdapter extends RecyclerView.Adapter<ChoseDownloadAdapter.ViewHolder> {
    private Context mContext;
    private List<BasePeriodModel> mList;
    private VideoServiceImpl mService;
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void onItemClick(BasePeriodModel model, Downloader downloader, int position);
    }

    public ChoseDownloadAdapter(Context context, List<BasePeriodModel> list, VideoServiceImpl service) {
        this.mList = list;
        this.mContext = context;
        this.mService = service;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout params of item_download are dropped.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_download, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BasePeriodModel model = mList.get(position);

        String vSize = "";
        long size = DefinitionManager.getCacheDefinitionFileSize(model.getPlVideoMsgModel());
        String name = model.getPeriodName();
        // VIP periods get a numbered prefix taken from the position. For example, position 0 with
        // the name Intro shows 第1节：Intro.
        if (model.isVip()) {
            name = "第" + (position + 1) + "节：" + name;
        }
        holder.tvName.setText(name);

        Downloader downloader = null;
        String vid = XSVideoUtil.getVid(model.getVideo_url());
        // Looked up before the size check, but handed to the ProgressButton only when the size is
        // positive. In the other branch it still reaches the click listeners.
        downloader = mService.checkDownloaderExit(vid);
        // A positive size enables the row and takes the status from the downloader if one exists,
        // or DownloadService.CACHE if not. A size of 0 or less disables the row and records
        // NO_CACHE.
        if (size > 0) {
            holder.pbDown.setCurrentStatus(ProgressButton.CACHE);
            vSize = FileUtil.FormetFileSize(size);
            holder.itemView.setEnabled(true);
            holder.itemView.setClickable(true);
            holder.pbDown.setDownloader(downloader);

            if (downloader != null) {
                model.setDownloadStatus(downloader.getDownloadInformation().getStatus());
            } else {
                model.setDownloadStatus(DownloadService.CACHE);
            }
        } else {
            holder.pbDown.setCurrentStatus(ProgressButton.NO_CACHE);
            vSize = "无资源";
            holder.itemView.setEnabled(false);
            holder.itemView.setClickable(false);
            model.setDownloadStatus(DownloadService.NO_CACHE);
        }
        holder.tvSize.setText(vSize);
        // The row and the button each get their own listener instance, both carrying the same
        // model, downloader and position.
        holder.itemView.setOnClickListener(new ThisOnClickListener(model, downloader, position));
        holder.pbDown.setOnClickListener(new ThisOnClickListener(model, downloader, position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Captures the values at bind time, so a click reports the row as it was bound, not as the
     * list stands when clicked.
     */
    private class ThisOnClickListener implements View.OnClickListener {
        private BasePeriodModel model;
        private Downloader downloader;
        private int position;

        public ThisOnClickListener(BasePeriodModel model, Downloader downloader, int position) {
            this.model = model;
            this.downloader = downloader;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(model, downloader, position);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvSize;
        public ProgressButton pbDown;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvSize = itemView.findViewById(R.id.tvSize);
            pbDown = itemView.findViewById(R.id.pbDown);
        }
    }
}
