/*
 * Shows a list of strings, one per dialogwindow_item_view row.
 */
package com.mitaro.kangfulu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitaro.kangfulu.R;

import java.util.List;

/**
 * MyShowDialog的文字列表
 */
public class DialogWindowAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;

	public DialogWindowAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list.
		return list == null ? 0 : list.size();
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
		// A new row is inflated only when none is recycled. The TextView is looked up on every
		// call because no holder is kept.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.dialogwindow_item_view, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.dialogwindow_item_key);
		tv.setText(list.get(position));
		return convertView;
	}
}
