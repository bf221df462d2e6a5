/*
 * Shows subject categories in a RecyclerView, marking as selected the row whose id equals the
 * stored selection. Taps are forwarded to an optional listener. setSelect only stores the id, so
 * visible rows show a new selection only after the caller triggers a rebind.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.bean.SubjectCategory;

import java.util.List;

public class MySubjectCategoryAdapter extends RecyclerView.Adapter<MySubjectCategoryAdapter.ViewHolder> {

  private List<SubjectCategory> mList;
  private LayoutInflater mInflater;
  private Context mContext;
  /**
   * This defaults to 0, so a category with id 0 shows as selected until setSelect is called.
   */
  private int mSelectId;

  private OnItemClickListener mListener;

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.mListener = listener;
  }

  public interface OnItemClickListener {

    void onItemClick(SubjectCategory category);
  }

  public MySubjectCategoryAdapter(Context context, List<SubjectCategory> list) {
    mList = list;
    mContext = context;
    mInflater = LayoutInflater.from(context);
  }

  public void setSelect(int id) {
    mSelectId = id;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View view = mInflater.inflate(R.layout.item_category, null, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int i) {
    final SubjectCategory model =  mList.get(i);
    holder.tvName.setText(model.getName());
    // Both branches are needed because a recycled holder may still be marked selected.
    if (mSelectId == model.getId()) {
      holder.tvName.setSelected(true);
    } else {
      holder.tvName.setSelected(false);
    }

    holder.itemView.setClickable(true);

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener is read at tap time, so one set after binding still receives clicks. While
        // it is null, taps do nothing.
        if (mListener != null) {
          mListener.onItemClick(model);
        }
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
