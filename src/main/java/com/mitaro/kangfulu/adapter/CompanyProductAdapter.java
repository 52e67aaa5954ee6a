/*
 * Binds a list of ProductBean to adapter_product rows, holding the logo, name and description
 * views in a ViewHolder tag. getList returns the same list object the adapter reads, so callers
 * can change it in place and then notify.
 */
package com.mitaro.kangfulu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.ProductBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Products of one company: picture, name and description.
 */
public class CompanyProductAdapter extends BaseAdapter {
	private Context context;
	private List<ProductBean> list;

	public CompanyProductAdapter(Context context, List<ProductBean> list) {
		this.context = context;
		this.list = list;
	}

	public List<ProductBean> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reach them through
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.adapter_product, null);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductBean bean = list.get(position);
		holder.tv_product_name.setText(bean.getProductName());
		holder.tv_des.setText(bean.getIntroduce());
		// Loaded with ImageLoader's default options, because none are passed.
		ImageLoader.getInstance().displayImage(bean.getProductImage(), holder.iv_logo);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_logo;
		TextView tv_product_name, tv_des;
	}
}
