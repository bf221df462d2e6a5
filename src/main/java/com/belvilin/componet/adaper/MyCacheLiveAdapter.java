/*
 * Shows cached live-lesson items as an expandable list. Each ExpandableDownloaderModel becomes a
 * header row titled by the group, and its Downloader list gives the child rows. Child rows use the
 * item_mycache_menu layout and show a numbered title, the formatted file size and a sign icon; a
 * check icon appears only in edit mode. Row taps pass the row's Downloader to the listener set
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

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.garravex.pad.R;
import com.belvilin.app.download.Downloader;
import com.belvilin.bean.ExpandableDownloaderModel;
import com.belvilin.db.DownloadInformation;
import com.belvilin.utils.FileUtil;

import java.util.List;

public class MyCacheLiveAdapter extends AbstractExpandableItemAdapter<MyCacheLiveAdapter.GroupViewHolder, MyCacheLiveAdapter.ChildViewHolder>  {
    private Context mContext;
    private List<ExpandableDownloaderModel> mList;

    public interface OnItemClickListener{
        void onItemClick(Downloader downloader);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    public MyCacheLiveAdapter(Context context, List<ExpandableDownloaderModel> data) {
        this.mContext = context;
        this.mList = data;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // A group whose downloader list is empty still shows its header but has no children.
        return mList.get(groupPosition).getDownloaderList().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are group positions, and child ids are child positions only, so child ids
        // repeat across groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // Both view-type methods return 0 because each level has one layout.
        return 0;
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View  view = LayoutInflater.from(mContext).inflate(R.layout.item_mycache_header,null,false);
        return new GroupViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View  view = LayoutInflater.from(mContext).inflate(R.layout.item_mycache_menu,null,false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, int viewType) {
        ExpandableDownloaderModel group = mList.get(groupPosition);
        holder.tvTitle.setText(group.getTitle());
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int groupPosition, int childPosition, int viewType) {
        final Downloader downloader = mList.get(groupPosition).getDownloaderList().get(childPosition);

        final DownloadInformation downloadInformation = downloader.getDownloadInformation();
        // Line numbers are zero-based, so the title adds one: a getLineNum of 0 gives 第1节, then a
        // space, then the period name.
        holder.tvName.setText("第" + (downloadInformation.getLineNum() + 1)+ "节 "+ downloadInformation.getPeriod_name());

        // The boxed size is unboxed to a long and formatted by FileUtil.
        String strFileSize = FileUtil.FormetFileSize(downloadInformation.getFile_size().longValue());
        holder.tvCacheSize.setText(strFileSize);

        // GONE, unlike INVISIBLE, frees the icon's space, so the row's text moves when edit mode
        // changes.
        if(downloader.isEdit()){
            holder.ivCheck.setVisibility(View.VISIBLE);
        }else{
            holder.ivCheck.setVisibility(View.GONE);
        }
        // Both selected states are set explicitly because holders are reused between rows.
        if(downloader.isSelect())
            holder.ivCheck.setSelected(true);
        else holder.ivCheck.setSelected(false);

        if (downloadInformation.getPeriod_type() == 1){
            holder.ivSign.setSelected(true);
        }else{
            holder.ivSign.setSelected(false);
        }

        holder.itemView.setClickable(true);

        // The handler is rebuilt on each bind and captures this bind's downloader. With no
        // listener set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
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
    /**
     * The view ids match the ones MyCacheMenuAdapter's holder looks up, because both inflate
     * item_mycache_menu.
     */
    public class ChildViewHolder extends RecyclerView.ViewHolder{
        public ImageView ivSign;
        public TextView tvName;
        public TextView tvCacheSize;
        public ImageView ivCheck;

        public ChildViewHolder(View itemView) {
            super(itemView);
            ivSign = itemView.findViewById(R.id.ivSign);
            tvName = itemView.findViewById(R.id.tvName);
            tvCacheSize = itemView.findViewById(R.id.tvCacheSize);
            ivCheck = itemView.findViewById(R.id.ivCheck);
        }
    }

}
