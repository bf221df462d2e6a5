/*
 * Shows the titles of ListDialogModel entries in a ListView, reusing rows through a ViewHolder
 * kept in the view tag. setSelect clears the select flag on every entry, sets it on one index
 * clamped to the list bounds, and refreshes the view. getView writes only the title.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.bean.ListDialogModel;

import java.util.List;

public class ListDialogAdapter<T> extends BaseAdapter {
    private List<ListDialogModel<T>> list;
    private final LayoutInflater layoutInflater;
    private Context context;
    public ListDialogAdapter(Context context, List<ListDialogModel<T>> list) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Clears the flags without notifying; setSelect calls notifyDataSetChanged after marking the
     * new entry.
     */
    public void setAllSelect(){
        int length = getCount();
        for(int i = 0; i < length; i ++){
            list.get(i).setSelectStatus(false);
        }
    }
    /**
     * The index is clamped: -3 becomes 0, and 10 in a 4-item list becomes 3. On an empty list max
     * is -1, so list.get throws IndexOutOfBoundsException.
     */
    public void setSelect(int index){
        setAllSelect();
        int max = getCount() - 1;
        if (index < 0)
            index = 0;
        else if (index > max)
            index = max;
        list.get(index).setSelectStatus(true);
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no convertView is given; later calls reuse the ViewHolder
        // stored in its tag.
        if(convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listview_item_list_dialog, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
            viewHolder.ivLine = convertView.findViewById(R.id.ivLine);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ListDialogModel<T> listDialogModel = list.get(position);
        viewHolder.tvTitle.setText(listDialogModel.getTitle());
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        ImageView ivLine;
    }


}
