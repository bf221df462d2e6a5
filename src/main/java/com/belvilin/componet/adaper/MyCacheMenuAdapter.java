/*
 * Shows a flat list of cached items, one MyCacheMenuModel per row, using the same row layout as
 * the live-cache child rows. Each row's text comes from the model's Downloader information, while
 * edit and selection state come from the model itself. Row taps hand the model to the listener set
 * through setOnItemClickListener.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.entity.Constants;
import com.belvilin.bean.MyCacheMenuModel;
import com.belvilin.db.DownloadInformation;
import com.belvilin.utils.FileUtil;

import java.util.List;

public class MyCacheMenuAdapter extends RecyclerView.Adapter<MyCacheMenuAdapter.ViewHolder> {
    private Context mContext;
    private List<MyCacheMenuModel> mList;

    public interface OnItemClickListener{
        void onItemClick(MyCacheMenuModel model);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    public MyCacheMenuAdapter(Context context, List<MyCacheMenuModel> data) {
        this.mContext = context;
        this.mList = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_mycache_menu,null,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MyCacheMenuModel model = mList.get(position);

        final DownloadInformation downloadInformation = model.getDownloader().getDownloadInformation();

        // Course types other than OPEN get a numbered prefix from the zero-based line number, so a
        // getLineNum of 2 gives 第3节 before the name. OPEN courses show the bare period name.
        String strTitle = "";
        if(downloadInformation.getCourse_type() != Constants.OPEN)
            strTitle = "第" + (downloadInformation.getLineNum() + 1)+ "节 "+ downloadInformation.getPeriod_name();
        else strTitle = downloadInformation.getPeriod_name();
        holder.tvName.setText(strTitle);

        String strFileSize = FileUtil.FormetFileSize(downloadInformation.getFile_size().longValue());
        holder.tvCacheSize.setText(strFileSize);

        // Edit and selected state are read from the model, not from its Downloader. GONE frees the
        // check icon's space outside edit mode.
        if(model.isEdit()){
            holder.ivCheck.setVisibility(View.VISIBLE);
        }else{
            holder.ivCheck.setVisibility(View.GONE);
        }
        if(model.isSelect())
            holder.ivCheck.setSelected(true);
        else holder.ivCheck.setSelected(false);

        // The sign icon is selected only when the period type equals 1; both branches are set
        // because holders are recycled.
        if (downloadInformation.getPeriod_type() == 1){
            holder.ivSign.setSelected(true);
        }else{
            holder.ivSign.setSelected(false);
        }

        holder.itemView.setClickable(true);

        // A fresh handler on each bind captures this row's model. Taps before a listener is set do
        // nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null)
                    mListener.onItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count reads the live list size, so changes to the shared list need a notify call
        // before the next layout.
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView ivSign;
        public TextView tvName;
        public TextView tvCacheSize;
        public ImageView ivCheck;

        public ViewHolder(View itemView) {
            super(itemView);


            ivSign = itemView.findViewById(R.id.ivSign);
            tvName = itemView.findViewById(R.id.tvName);
            tvCacheSize = itemView.findViewById(R.id.tvCacheSize);
            ivCheck = itemView.findViewById(R.id.ivCheck);
        }

    }
}
