/*
 * Binds a list of AppointOrderBean records to list rows, one row per element, with the row
 * position also used as the item id. getView inflates activity_appoint_sum_item only when no
 * recycled view is offered, caches its eight TextViews in a ViewHolder stored as the view's tag,
 * then fills a 1-based index, order code, target, channel, formatted creation time and three
 * status labels. Each status label switches both text and colour on a boolean flag. setList only
 * swaps the reference, so the caller must call notifyDataSetChanged afterwards.
 */
package com.mitaro.kangfulu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.AppointOrderBean;
import com.mitaro.kangfulu.utils.CommonUtil;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class AppointSumAdapter extends BaseAdapter
{
    private List<AppointOrderBean> list = null;
    private Context context;
    /**
     * Shared across getView calls and reassigned at the start of each one, so it only refers to
     * the row being bound in the current call.
     */
    private ViewHolder holder;
    private LayoutInflater inflater;

    public AppointSumAdapter(List<AppointOrderBean> list, Context context)
    {
        super();
        this.list = list;
        this.context = context;
        // Built once from the constructor's context; setContext later does not rebuild it, so
        // setInflater must be called as well if the context changes.
        this.inflater = LayoutInflater.from(this.context);
    }

    public List<AppointOrderBean> getList()
    {
        return list;
    }

    public void setList(List<AppointOrderBean> list)
    {
        this.list = list;
    }

    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }



    public LayoutInflater getInflater()
    {
        return inflater;
    }

    public void setInflater(LayoutInflater inflater)
    {
        this.inflater = inflater;
    }

    @Override
    public int getCount()
    {
        // Requires a non-null list; a null list throws NullPointerException here.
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
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A null convertView means the list has no recycled row to reuse, so a new one is inflated
        // and its child views are looked up once and kept in the tag.
        if (convertView == null )
        {
            holder = new ViewHolder();
            // Passing parent with false applies the parent's layout params to the row root without
            // attaching it, since the list adds the row itself.
            convertView = inflater.inflate(R.layout.activity_appoint_sum_item, parent, false);
            holder.orderno = (TextView) convertView.findViewById(R.id.orderno);
            holder.people = (TextView) convertView.findViewById(R.id.people);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.channel = (TextView) convertView.findViewById(R.id.channel);
            holder.position = (TextView) convertView.findViewById(R.id.position);
            holder.waitorder = (TextView) convertView.findViewById(R.id.waitorder);
            holder.complete = (TextView) convertView.findViewById(R.id.complete);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            convertView.setTag(holder);
        }else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position is zero-based, so the first row shows "1." and the fifth shows "5.".
        holder.position.setText(position +1 +".");
        holder.orderno.setText("预约单号:  " + list.get(position).getOrderCode());
        holder.people.setText("预约对象:  " +list.get(position).getObject());
        holder.channel.setText("预约途径:  " +list.get(position).getWay());
        holder.time.setText(CommonUtil.formatDateWith_(list.get(position).getCreatetime()));
        // Each branch sets both text and colour, so a recycled row never keeps the previous row's
        // colour.
        if(list.get(position).getOrdersStatus()){
            holder.waitorder.setText("已接单");
            holder.waitorder.setTextColor( context.getResources().getColor(R.color.black));
        }else{
            holder.waitorder.setText("等待接单");
            holder.waitorder.setTextColor( context.getResources().getColor(R.color.mywhite));
        }
        if(list.get(position).getCompleteStatus()){
            holder.complete.setText("已完成");
            holder.complete.setTextColor( context.getResources().getColor(R.color.black));
        }else{
            holder.complete.setText("未完成");
            holder.complete.setTextColor( context.getResources().getColor(R.color.mywhite));
        }
        if(list.get(position).getIsComment()){
            holder.comment.setText("已评论");
            holder.comment.setTextColor( context.getResources().getColor(R.color.black));
        }else{
            holder.comment.setText("未评论");
            holder.comment.setTextColor( context.getResources().getColor(R.color.mywhite));
        }
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; it only caches view lookups for one row.
     */
    public static class ViewHolder
    {
        TextView orderno;
        TextView people;
        TextView time;
        TextView channel;
        TextView position;
        TextView waitorder;
        TextView complete;
        TextView comment;
    }
}
