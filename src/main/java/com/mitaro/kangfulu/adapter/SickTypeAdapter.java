/*
 * Renders each LabelBean as a text cell whose background and text colours follow its isSelect
 * flag.
 */
package com.mitaro.kangfulu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.LabelBean;

import java.util.List;

/**
 * Grid of labels; a selected label shows in the select colours. Taps are the grid's
 * OnItemClickListener's, which toggles LabelBean.isSelect.
 */
public class SickTypeAdapter extends BaseAdapter
{
    private List<LabelBean> list;
    private LayoutInflater inflater;

    public SickTypeAdapter(Context context, List<LabelBean> list)
    {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify. After replacing the list or toggling a label, the caller must call
     * notifyDataSetChanged to repaint.
     */
    public void setList(List<LabelBean> list)
    {
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Inflated against the parent without attaching it, so the grid's layout params apply
            // to the cell.
            convertView = inflater.inflate(R.layout.adpater_sick_type, parent, false);
        }
        TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
        LabelBean bean = list.get(position);
        tv_type.setText(bean.getLableName());
        // Background and text colour are both set on every call, whichever branch runs, so a
        // recycled cell never keeps another label's selection look.
        tv_type.setBackgroundResource(bean.isSelect() ? R.color.appoint_item_bg_select : R.color.appoint_item_bg_unselect);
        tv_type.setTextColor(convertView.getResources().getColor(
                bean.isSelect() ? R.color.appoint_item_txt_select : R.color.appoint_item_txt_unselect));
        return convertView;
    }
}
