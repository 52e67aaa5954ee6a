/*
 * Shows one image per cell from a list of image URLs, each loaded through the ImageLoader
 * singleton.
 */
package com.mitaro.kangfulu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitaro.kangfulu.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The profile photos of an order, one image URL a cell.
 */
public class AppointOrderPicListAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public AppointOrderPicListAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives no cells instead of failing.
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
		if (convertView == null) {
			// Inflated without a parent. A recycled cell keeps its ImageView and only gets a new
			// URL.
			convertView = View.inflate(context, R.layout.adapter_image, null);
		}
		// No display options are passed, so ImageLoader's configured defaults apply, unlike the
		// adapters that pass Options.getListOptions().
		ImageLoader.getInstance().displayImage(list.get(position), (ImageView) convertView.findViewById(R.id.iv_image));
		return convertView;
	}
}
