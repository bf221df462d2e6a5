/*
 * Shows cached downloads as an expandable list. Each ExpandableDownloaderModel in the given list
 * is a group whose title heads a header row, and its Downloader list supplies the child rows. The
 * list is kept by reference, so changes to it appear only after the adapter is notified. Each
 * child row shows the period name, the formatted file size and a ProgressButton bound to its
 * downloader; in edit mode a check icon takes the button's place. Taps on a row or on its button
 * go to the single listener set through setOnItemClickListener, which receives that row's
 * Downloader.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.garravex.pad.R;
import com.belvilin.app.download.Downloader;
import com.belvilin.bean.ExpandableDownloaderModel;
import com.belvilin.db.DownloadInformation;
import com.belvilin.utils.FileUtil;
import com.belvilin.widget.ProgressButton;

import java.util.List;

public class MyCacheDownloadingAdapter extends AbstractExpandableItemAdapter<MyCacheDownloadingAdapter.GroupViewHolder, MyCacheDownloadingAdapter.ChildViewHolder> {
    private Context mContext;
    private List<ExpandableDownloaderModel> mList;

    public interface OnItemClickListener{
        void onItemClick(Downloader downloader);
    }

    /**
     * Null until setOnItemClickListener is called; the click handlers check for null, so taps
     * before then do nothing.
     */
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    public MyCacheDownloadingAdapter(Context context,List<ExpandableDownloaderModel> data) {
        this.mContext = context;
        this.mList = data;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return mList.get(groupPosition).getDownloaderList().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a group's id changes when groups move. Child ids also repeat
        // across groups, because getChildId returns only the child position.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Groups and children each use a single layout, so both view-type methods return 0.
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View  view = LayoutInflater.from(mContext).inflate(R.layout.item_mycache_header,null,false);
        return new GroupViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View  view = LayoutInflater.from(mContext).inflate(R.layout.item_mycache_download,null,false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, int viewType) {
        ExpandableDownloaderModel group = mList.get(groupPosition);
        holder.tvTitle.setText(group.getTitle());
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // Both positions index straight into the shared list, so they must be in range for the
        // data the adapter was last notified about.
        final Downloader downloader = mList.get(groupPosition).getDownloaderList().get(childPosition);
        final DownloadInformation downloadInformation = downloader.getDownloadInformation();
        holder.tvName.setText(downloadInformation.getPeriod_name());
        // The boxed file size is unboxed to a long before FileUtil turns it into display text.
        String strFileSize = FileUtil.FormetFileSize(downloadInformation.getFile_size().longValue());
        holder.tvCacheSize.setText(strFileSize);
        holder.pbDown.setDownloader(downloader);

        // Edit mode swaps the progress button for the check icon. INVISIBLE keeps the hidden
        // view's space, so the row layout does not shift when the mode flips.
        if(downloader.isEdit()){
            holder.ivCheck.setVisibility(View.VISIBLE);
            holder.pbDown.setVisibility(View.INVISIBLE);
        }else{
            holder.pbDown.setVisibility(View.VISIBLE);
            holder.ivCheck.setVisibility(View.INVISIBLE);
        }
        // Every bind sets the selected state both ways, since a recycled holder may still carry
        // the previous row's state.
        if(downloader.isSelect())
            holder.ivCheck.setSelected(true);
        else holder.ivCheck.setSelected(false);

        if (downloadInformation.getPeriod_type() == 1){
            holder.ivSign.setSelected(true);
        }else{
            holder.ivSign.setSelected(false);
        }

        holder.itemView.setClickable(true);

        // New handlers are made on each bind and capture this bind's downloader, so a recycled
        // holder reports the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null)
                    mListener.onItemClick(downloader);
            }
        });
        // The button gets the same handler as the row, so a tap on it reports the same downloader.
        holder.pbDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null)
                    mListener.onItemClick(downloader);
            }
        });
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        return false;
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder{
        public TextView tvTitle;

        public GroupViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }
    public class ChildViewHolder extends RecyclerView.ViewHolder{
        public ImageView ivSign;
        public TextView tvName;
        public TextView tvCacheSize;
        public ProgressButton pbDown;
        public ImageView ivCheck;

        /**
         * Looks up the child row views once per holder, so the ids must exist in
         * item_mycache_download.
         */
        public ChildViewHolder(View itemView) {
            super(itemView);


            ivSign = itemView.findViewById(R.id.ivSign);
            tvName = itemView.findViewById(R.id.tvName);
            tvCacheSize = itemView.findViewById(R.id.tvCacheSize);
            pbDown = itemView.findViewById(R.id.pbDown);
            ivCheck = itemView.findViewById(R.id.ivCheck);
        }
    }
}
