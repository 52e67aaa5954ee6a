/*
 * Binds HospitalBean entries to fragment_hospital_item rows with logo, name, department and
 * address, keeping the views in a ViewHolder tag. setList swaps the list and redraws at once.
 */
package com.mitaro.kangfulu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.HospitalBean;
import com.mitaro.kangfulu.utils.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 医院列表
 */
public class HospitalAdapter extends BaseAdapter {

	private List<HospitalBean> list;
	private Context context;

	public HospitalAdapter(List<HospitalBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Notifies the view itself. The list given must not be null, since getCount calls size() on
	 * it.
	 */
	public void setList(List<HospitalBean> list) {
		this.list = list;
		notifyDataSetChanged();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fragment_hospital_item, null);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.hospitalName = (TextView) convertView.findViewById(R.id.hospitalName);
			holder.department = (TextView) convertView.findViewById(R.id.department);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three texts are rewritten on every call, so recycled rows show only this hospital's
		// data.
		HospitalBean bean = list.get(position);
		holder.hospitalName.setText(bean.getHospitalName());
		holder.department.setText(bean.getDepartment());
		holder.tv_address.setText(bean.getAddress());
		// Uses the shared list display options, unlike the product and equipment adapters, which
		// use ImageLoader defaults.
		ImageLoader.getInstance().displayImage(bean.getHospitalLogo(), holder.logo, Options.getListOptions());
		return convertView;
	}

	class ViewHolder {
		ImageView logo;
		TextView hospitalName, department, tv_address;
	}
}
