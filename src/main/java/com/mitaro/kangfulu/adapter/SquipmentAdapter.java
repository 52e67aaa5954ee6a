/*
 * Adapts SquipmentBean companies to fragment_squipment_item rows, showing each logo and equipment
 * name through a ViewHolder kept in the row's tag.
 */
package com.mitaro.kangfulu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.SquipmentBean;

import java.util.List;

/**
 * Lists equipment companies: logo and name.
 */
public class SquipmentAdapter extends BaseAdapter
{
    private List<SquipmentBean> list = null;
    private Context context;
    private LayoutInflater inflater;

    public SquipmentAdapter(List<SquipmentBean> list, Context context)
    {
        super();
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Does not notify the ListView; call notifyDataSetChanged after it.
     */
    public void setList(List<SquipmentBean> list)
    {
        this.list = list;
    }

    @Override
    public int getCount()
    {
        // The list passed to the constructor or to setList must not be null, since size() is read
        // directly.
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            // Inflated with the parent for layout params but not attached; the ListView attaches
            // it.
            convertView = inflater.inflate(R.layout.fragment_squipment_item, parent, false);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // No display options are given, so ImageLoader's defaults apply.
        ImageLoader.getInstance().displayImage(list.get(position).getLogo(), holder.logo);
        holder.name.setText(list.get(position).getEquipmentName());
        return convertView;
    }

    public static class ViewHolder
    {
        ImageView logo;
        TextView name;
    }
}
