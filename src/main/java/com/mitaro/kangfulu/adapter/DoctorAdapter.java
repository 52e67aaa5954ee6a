/*
 * Binds DoctorBean entries to fragment_doctor_item rows with avatar, name, level, hospital and
 * department, caching the views in a ViewHolder. setList replaces the whole list and redraws.
 */
package com.mitaro.kangfulu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.DoctorBean;
import com.mitaro.kangfulu.utils.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 医生列表
 */
public class DoctorAdapter extends BaseAdapter {

	private List<DoctorBean> list;
	private Context context;

	public DoctorAdapter(List<DoctorBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Calls notifyDataSetChanged itself. The new list must not be null, because getCount reads its
	 * size.
	 */
	public void setList(List<DoctorBean> list) {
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
			convertView = View.inflate(context, R.layout.fragment_doctor_item, null);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.levelName = (TextView) convertView.findViewById(R.id.levelName);
			holder.hospitalName = (TextView) convertView.findViewById(R.id.hospitalName);
			holder.department = (TextView) convertView.findViewById(R.id.department);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, so a recycled row carries nothing over from its
		// previous doctor.
		DoctorBean bean = list.get(position);
		holder.tv_name.setText(bean.getRealname());
		holder.levelName.setText(bean.getLevelName());
		holder.hospitalName.setText(bean.getHospitalName());
		holder.department.setText(bean.getDepartment());
		// Uses the shared list display options from Options.
		ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.iv_avatar, Options.getListOptions());
		return convertView;
	}

	class ViewHolder {
		ImageView iv_avatar;
		TextView tv_name, levelName, hospitalName, department;
	}
}
