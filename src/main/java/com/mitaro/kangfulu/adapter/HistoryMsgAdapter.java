/*
 * Shows MessageBean records as rows, each pairing a message and its answer with their formatted
 * creation and end times. getView reuses recycled rows through a ViewHolder kept in the view tag.
 * getItem always returns null and getItemId always returns 0, so callers needing the data behind a
 * row must read it from getList.
 */
package com.mitaro.kangfulu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.MessageBean;
import com.mitaro.kangfulu.utils.CommonUtil;

import java.util.List;

public class HistoryMsgAdapter extends BaseAdapter {

    private List<MessageBean> list;
    private Context context;

    public HistoryMsgAdapter(Context context, List<MessageBean> data) {
        this.context = context;
        this.list = data;
    }

    public List<MessageBean> getList() {
        return list;
    }

    public void setList(List<MessageBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Kept local to each call rather than as a field, so every call works only with its own
        // row's holder.
        ViewHolder holder=null;
        if(convertView==null){
            // With a null root the layout root's own layout_ attributes are not applied; the list
            // assigns default params when it adds the row.
            convertView=View.inflate(context, R.layout.adapter_history_msg,null);
            holder=new ViewHolder();
            holder.tv_leave= (TextView) convertView.findViewById(R.id.tv_leave);
            holder.tv_time_leave= (TextView) convertView.findViewById(R.id.tv_time_leave);
            holder.tv_return= (TextView) convertView.findViewById(R.id.tv_return);
            holder.tv_time_return= (TextView) convertView.findViewById(R.id.tv_time_return);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        MessageBean bean=list.get(position);
        // A null element in the list is skipped instead of throwing, and its row keeps whatever
        // text its views already held.
        if(bean!=null){
            holder.tv_leave.setText(bean.getMessage());
            holder.tv_return.setText(bean.getAnswer());
            holder.tv_time_leave.setText(CommonUtil.formatDateWith_(bean.getCreatetime()));
            holder.tv_time_return.setText(CommonUtil.formatDateWith_(bean.getEndTime()));
        }
        return convertView;
    }

    /**
     * Non-static, so each holder keeps an implicit reference to the adapter.
     */
    public class ViewHolder{
        TextView tv_leave;
        TextView tv_time_leave;
        TextView tv_return;
        TextView tv_time_return;
    }
}
