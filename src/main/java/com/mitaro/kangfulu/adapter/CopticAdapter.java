/*
 * Adapts SpecialArticleBean articles to fragment_coptic_item rows showing logo, title, author with
 * work unit, and a summary line. setList swaps the list and refreshes at once, while getView
 * reuses views through a ViewHolder tag.
 */
package com.mitaro.kangfulu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.SpecialArticleBean;
import com.mitaro.kangfulu.utils.CommonUtil;
import com.mitaro.kangfulu.utils.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 科普/专业文章列表
 */
public class CopticAdapter extends BaseAdapter {

	private List<SpecialArticleBean> list;
	private Context context;

	public CopticAdapter(List<SpecialArticleBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * The list passed must not be null, since getCount calls size() on it. The adapter notifies
	 * here, so callers need not.
	 */
	public void setList(List<SpecialArticleBean> list) {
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
			convertView = View.inflate(context, R.layout.fragment_coptic_item, null);
			holder = new ViewHolder();
			holder.coptic_logo = (ImageView) convertView.findViewById(R.id.coptic_logo);
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SpecialArticleBean bean = list.get(position);
		holder.txt_title.setText(bean.getTitle());
		// Two spaces separate author and work unit; a null value appears as the text null.
		holder.author.setText(bean.getAuthor() + "  " + bean.getWorkunit());
		// For an article with 120 reads and 8 praises this gives the formatted date, then 阅读 120,
		// then 点赞 8, each part two spaces apart.
		holder.tv_des.setText(CommonUtil.formatDateWith_(bean.getCreatetime()) + "  阅读 "
				+ bean.getReadnumber() + "  点赞 " + bean.getPraisenumber());
		ImageLoader.getInstance().displayImage(bean.getLogo(), holder.coptic_logo, Options.getListOptions());
		return convertView;
	}

	class ViewHolder {
		ImageView coptic_logo;
		TextView txt_title, author, tv_des;
	}
}
