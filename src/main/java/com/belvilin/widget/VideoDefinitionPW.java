/*
 * Shows a small popup list of three video definitions (流畅, 高清, 超清) backed by
 * VideoDefinitionAdapter. setLevel fills the list and marks a row. show(View) opens the popup only
 * when the level is at least 2, marking the definition that DefinitionManager reports. show(View,
 * int) maps a 1-based definition to a row and places the popup above the anchor. Tapping the popup
 * body or dismissing it calls hide, and row clicks go to the listener set through setOnItemClick.
 */
package com.belvilin.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.garravex.pad.R;
import com.belvilin.componet.adaper.VideoDefinitionAdapter;
import com.belvilin.utils.DefinitionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoDefinitionPW {

	/**
	 * Until setLevel runs, the list is empty and the popup shows no rows.
	 */
	private PopupWindow popupWindow;
	private ListView listView;
	View view;

	/**
	 * Each row is a map with the single key "definition" holding the label.
	 */
	private List<HashMap<String, String>> list;
	private VideoDefinitionAdapter adapter;

	/**
	 * This starts at 1, so show(View) does nothing until setLevel is given 2 or more.
	 */
	private int level_num = 1;

	public int getLevel() {
		return level_num;
	}

	public void setLevel(int position) {
		// Rebuilds all three rows whatever the level. The level is also passed unchanged to
		// setSelectIndex as a row index.
		level_num = position;
		list.clear();
		HashMap<String, String> map;
		map = new HashMap<String, String>();
		map.put("definition", "流畅");
		list.add(map);

		map = new HashMap<String, String>();
		map.put("definition", "高清");
		list.add(map);

		map = new HashMap<String, String>();
		map.put("definition", "超清");
		list.add(map);
		adapter.setSelectIndex(position);
		adapter.notifyDataSetChanged();

	}

	private Context context;

	public boolean isShowing() {
		return popupWindow.isShowing();

	}

	public void setChooseStatus(int pos) {
		// pos is a 0-based row index.
		adapter.setSelectIndex(pos);
		adapter.notifyDataSetChanged();
	}

	public void show(View view) {
		if (level_num >= 2) {
			int definitionType = DefinitionManager.getPlayDefinition();
			show(view, definitionType);

		}

	}

	public void show(View anchor, int position) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int x = location[0] - anchor.getWidth() / 2;
		int y = UnitConversionUtil.dpToPx(context, 55);
		// Definitions 1, 2 and 3 select rows 0, 1 and 2; any other value keeps the previous
		// selection.
		switch (position) {
		case 1:
			adapter.setSelectIndex(0);
			break;
		case 2:
			adapter.setSelectIndex(1);
			break;
		case 3:
			adapter.setSelectIndex(2);
			break;
		default:
			break;
		}

		// The content is measured with unspecified specs to get its natural height before it is
		// shown.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// 测量弹出内容的高度
		view.measure(w, h);

		// The anchor's layout params must be MarginLayoutParams, or this cast throws.
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) anchor
				.getLayoutParams();
		anchor.getWidth();
		// Negating the anchor's right margin shifts the popup left by that margin.
		int xOffset = marginLayoutParams.rightMargin * -1;
		// The popup is lifted above the anchor by its own height plus 40dp. For example, a
		// measured height of 300 and a dpToPx result of 120 give -420.
		y = -(view.getMeasuredHeight() + UnitConversionUtil.dpToPx(context, 40));
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(anchor, xOffset, y, Gravity.CENTER);

	}

	public void setOnItemClick(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public VideoDefinitionPW(Context context) {
		this.context = context;
		init();
	}

	public void hide() {
		try {
			// Focus is dropped before dismissing. Exceptions are printed and not thrown.
			popupWindow.setFocusable(false);
			popupWindow.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void init() {
		view = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.listview_pw, null, false);
		// The popup has a fixed size of 70dp by 150dp. The ColorDrawable background below lets
		// touches outside close it.
		int popupWidth = UnitConversionUtil.dpToPx(context, 70);
		int popupHight = UnitConversionUtil.dpToPx(context, 150);
		popupWindow = new PopupWindow(view, popupWidth, popupHight);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setTouchable(true);

		list = new ArrayList<HashMap<String, String>>();
		listView = (ListView) view.findViewById(R.id.listView);

		adapter = new VideoDefinitionAdapter(context, list);
		listView.setAdapter(adapter);

		// Dismissal from an outside touch also runs hide.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				hide();
			}
		});
		// A tap on the popup's own background closes it.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();

			}
		});
	}

}
