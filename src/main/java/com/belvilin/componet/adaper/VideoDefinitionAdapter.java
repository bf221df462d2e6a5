package com.belvilin.componet.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.pad.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the definition popup over the player, drawn with the list dialog row. Each map holds its
 * label under "definition"; the row at the select index is drawn in the accent colour. Clicks are
 * left to the ListView's item listener.
 */
public class VideoDefinitionAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    private Context context;
    private List<HashMap<String, String>> list;
    private int selectIndex;

    public VideoDefinitionAdapter(Context context, List<HashMap<String, String>> list) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Only stores the index; rows change after the adapter is notified.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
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
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listview_item_list_dialog, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
            viewHolder.ivLine = convertView.findViewById(R.id.ivLine);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvTitle.setText(list.get(position).get("definition"));
        int color = position == selectIndex ? R.color.blue_f7 : R.color.white;
        viewHolder.tvTitle.setTextColor(context.getResources().getColor(color));
        viewHolder.ivLine.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle;
        ImageView ivLine;
    }
}
