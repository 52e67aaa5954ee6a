/*
 * Shows PrepareSBean appointment records as rows with order code, creation time, patient name,
 * treatment type, appointment time and a status badge. getView reuses recycled rows through a
 * ViewHolder kept in the view tag and rebinds every field from the list element at that position.
 * The badge is decided in two steps: the accept and finish flags pick its text, then an
 * orderStatusV2 of "3" overrides both text and background. The list is held by reference, and
 * setList does not notify the list view.
 */
package com.mitaro.kangfulu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.PrepareSBean;
import com.mitaro.kangfulu.utils.CommonUtil;

import java.util.List;

public class AppointedRecordAdapter extends BaseAdapter
{
    private List<PrepareSBean> list = null;
    private Context context;
    /**
     * Reassigned on every getView call; it only describes the row currently being bound.
     */
    private ViewHolder holder;
    private LayoutInflater inflater;

    public AppointedRecordAdapter(List<PrepareSBean> list, Context context)
    {
        super();
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public List<PrepareSBean> getList()
    {
        return list;
    }

    public void setList(List<PrepareSBean> list)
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
        if (convertView == null )
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_appoint_record_item, parent, false);
            holder.orderno = (TextView) convertView.findViewById(R.id.orderno);
            holder.accept_tv = (TextView) convertView.findViewById(R.id.accept_tv);
            holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
            holder.appointment_time = (TextView) convertView.findViewById(R.id.appointment_time);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            convertView.setTag(holder);
        }else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.orderno.setText("预约单号: "+list.get(position).getOrderCode());

        // A null creation time clears the field, so a recycled row shows no earlier row's time.
        if(list.get(position).getCreatetime()!=null){
            holder.create_time.setText("下单时间："+CommonUtil.formatDateWith_(list.get(position).getCreatetime()));
        }else{
            holder.create_time.setText("");
        }

        // TextUtils.isEmpty is true for both null and "", so the real name is used only when it
        // has at least one character; otherwise the username is shown.
        String name = "";
        if(!TextUtils.isEmpty(list.get(position).getRealname())){
            name = list.get(position).getRealname();
        }else{
            name = list.get(position).getUsername();
        }
        holder.name.setText("姓名: " + name);

        // Only the values 0, 1 and 2 set a label; a null type or any other value leaves the type
        // field as it is.
        if(list.get(position).getType()!=null){
            Integer type = list.get(position).getType();
            if(type == 0){
                holder.type.setText("类型：康复住院");
            }else if(type == 1){
                holder.type.setText("类型：院内康复治疗");
            }else if(type == 2){
                holder.type.setText("类型：居家康复训练");
            }
        }

        // Unlike the creation time, the appointment time is formatted without a null check.
        holder.appointment_time.setText("预约时间："+CommonUtil.formatDateWith_(list.get(position).getPreparetime()));
        Log.i("OrdersStatus",list.get(position).getOrdersStatus()+" ");
        Log.i("OrdersStatusv2",list.get(position).getOrderStatusV2()+" ");
        // The background is reset to blue on every bind, because the grey background set for the
        // "3" status below would otherwise stay on a recycled row.
        holder.accept_tv.setBackgroundResource(R.drawable.shape_bule_bg);
        // With the accept flag false the badge offers the accept action; with it true the finish
        // flag chooses between the finished and accepted labels.
        if(list.get(position).getOrdersStatus())
        {
            if(list.get(position).getFinshStatus()){
                holder.accept_tv.setText("已完成");
            }else{
                holder.accept_tv.setText("已接单");
            }
        }else
        {
            holder.accept_tv.setText("接单");
        }
        // This runs after the flag checks so that status "3" overrides whatever text they set. For
        // example, an accepted and finished order with orderStatusV2 "3" still ends up with the
        // grey badge. getOrderStatusV2 must not be null here, since equals is called on it.
        if(list.get(position).getOrderStatusV2().equals("3")){
            holder.accept_tv.setText("已失效");
            holder.accept_tv.setBackgroundResource(R.drawable.shape_gray_bg);
        }

        return convertView;
    }

    public static class ViewHolder
    {
        TextView orderno;
        TextView create_time;
        TextView appointment_time;
        TextView type;
        TextView accept_tv;
        TextView name;
    }
}
