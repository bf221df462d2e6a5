/*
 * Shows category names in a RecyclerView, marks the row whose id equals the selected id, and
 * passes the tapped CategoryModel to a listener. The caller sets the selected id through
 * setSelect. setSelect does not notify the view, so the caller must refresh the adapter itself.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.bean.CategoryModel;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void onItemClick(CategoryModel model);
    }

    private List<CategoryModel> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holds a category id, not a list position, and is compared with each model's getId. The
     * default of 0 marks any category whose id is 0.
     */
    private int mSelectId;

    public CategoryAdapter(Context context, List<CategoryModel> list) {
        this.mList = list;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void setSelect(int selectId) {
        this.mSelectId = selectId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout_width and layout_height on the item root are
        // not applied.
        View v = mInflater.inflate(R.layout.item_category, null, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CategoryModel model = mList.get(position);
        holder.tvName.setText(model.getName());

        if (mSelectId == model.getId()) {
            holder.tvName.setSelected(true);
        } else {
            holder.tvName.setSelected(false);
        }

        holder.itemView.setClickable(true);
        // A new listener is set on every bind, so a click always carries the model of the current
        // position, even after the holder is recycled.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvItem);
        }
    }
}
