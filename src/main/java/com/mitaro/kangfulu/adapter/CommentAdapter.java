/*
 * Adapts a list of CommentBean to adapter_comment rows, caching the three TextViews in a
 * ViewHolder stored as the row's tag. Each row shows the author's name, the creation time
 * formatted by CommonUtil and the comment text.
 */
package com.mitaro.kangfulu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.CommentBean;
import com.mitaro.kangfulu.utils.CommonUtil;

import java.util.List;

/**
 * 医生、医院的点评列表
 */
public class CommentAdapter extends BaseAdapter {

    private List<CommentBean> list;
    private Context context;

    public CommentAdapter(Context context, List<CommentBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller must notify
     * afterwards for the ListView to redraw.
     */
    public void setList(List<CommentBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be null, since size() is called on it directly.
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
            convertView = View.inflate(context, R.layout.adapter_comment, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentBean bean = list.get(position);
        // Defaults to empty so a recycled row never keeps the previous author when this comment
        // has no user. A user whose realname is "" or null shows the username instead, because
        // TextUtils.isEmpty covers both.
        String name = "";
        if (bean.getUser() != null) {
            name = TextUtils.isEmpty(bean.getUser().getRealname()) ? bean.getUser().getUsername() : bean.getUser().getRealname();
        }
        holder.name.setText(name);
        holder.time.setText(CommonUtil.formatDateWith_(bean.getCreatetime()));
        holder.tv_content.setText(bean.getContent());
        return convertView;
    }

    class ViewHolder {
        TextView name, time, tv_content;
    }
}
