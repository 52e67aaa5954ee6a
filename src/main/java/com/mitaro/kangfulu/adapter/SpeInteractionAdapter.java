/*
 * Binds SpeInteractionBean posts to adapter_spe_inter rows with the poster's avatar and name, the
 * time and the content, holding the views in a ViewHolder. setList swaps the list and redraws.
 */
package com.mitaro.kangfulu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.SpeInteractionBean;
import com.mitaro.kangfulu.utils.CommonUtil;
import com.mitaro.kangfulu.utils.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 互动列表（普通互动与专业互动共用）
 */
public class SpeInteractionAdapter extends BaseAdapter {

	private Context context;
	private List<SpeInteractionBean> list;

	public SpeInteractionAdapter(Context context, List<SpeInteractionBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * The new list must not be null, since getCount calls size() on it.
	 */
	public void setList(List<SpeInteractionBean> list) {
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
			convertView = View.inflate(context, R.layout.adapter_spe_inter, null);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SpeInteractionBean bean = list.get(position);
		holder.tv_content.setText(bean.getContent());
		holder.time.setText(CommonUtil.formatDateWith_(bean.getCreatetime()));
		// A post may carry no user object, and both branches handle that.
		if (bean.getUser() != null) {
			holder.tv_name.setText(bean.getUser().getRealname());
			// Shows realname only; unlike CommentAdapter there is no fallback to the username.
			ImageLoader.getInstance().displayImage(bean.getUser().getAvatar(), holder.iv_avatar, Options.getListOptions());
		} else {
			// Clearing both is needed because the row may be recycled from a post that had a user;
			// without this the old name and picture would stay.
			holder.tv_name.setText("");
			holder.iv_avatar.setImageDrawable(null);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_avatar;
		TextView tv_name, time, tv_content;
	}
}
