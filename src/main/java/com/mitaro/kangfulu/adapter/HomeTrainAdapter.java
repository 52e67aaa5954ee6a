/*
 * Lists PracticeBean training items, each showing a name, a price and a count that plus and minus
 * buttons change in place. Every change writes the new count into the bean, redraws the list and
 * calls setData. setData sums price times count into total and rate times count into a session
 * count, then writes both into the HomeTrainActivity's total_tv and sum_tv views. getActualPrice
 * returns the last total, which is 0 until setData first runs.
 */
package com.mitaro.kangfulu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.HomeTrainActivity;
import com.mitaro.kangfulu.bean.PracticeBean;
import com.mitaro.kangfulu.utils.CommonUtil;

import java.util.List;

public class HomeTrainAdapter extends BaseAdapter
{
    private List<PracticeBean> list = null;
    private HomeTrainActivity activity;
    private ViewHolder holder;
    private LayoutInflater inflater;
    /**
     * Filled only by setData; getActualPrice returns it unchanged.
     */
    private double total;

    public HomeTrainAdapter(List<PracticeBean> list, Activity activity)
    {
        super();
        this.list = list;
        // The cast requires a HomeTrainActivity; any other Activity throws ClassCastException
        // here.
        this.activity = (HomeTrainActivity) activity;
        this.inflater = LayoutInflater.from(this.activity);
    }

    public List<PracticeBean> getList()
    {
        return list;
    }

    public void setList(List<PracticeBean> list)
    {
        this.list = list;
    }

    public HomeTrainActivity getActivity()
    {
        return activity;
    }

    public void setActivity(HomeTrainActivity activity)
    {
        this.activity = activity;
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
            convertView = inflater.inflate(R.layout.activity_home_train_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.jia = (TextView) convertView.findViewById(R.id.jia);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.jian = (TextView) convertView.findViewById(R.id.jian);
            convertView.setTag(holder);
        }else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(list.get(position).getPracticeName());
        holder.price.setText(list.get(position).getPrice() +"");
        holder.number.setText(list.get(position).getNubmer() +"");
        // Listeners are set again on every bind, so a recycled row's buttons act on its current
        // position rather than the one it had before.
        holder.jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer temp = list.get(position).getNubmer();
                // The count never drops below 0; a click at 0 changes nothing and triggers no
                // redraw.
                if(temp>0){
                    temp--;
                    list.get(position).setNubmer(temp);
                    // notifyDataSetChanged redraws the rows so the number text reflects the bean;
                    // setData then refreshes the totals shown by the activity.
                    notifyDataSetChanged();
                    setData();
                }
            }
        });
        holder.jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer temp = list.get(position).getNubmer();
                // The count has no upper bound.
                temp++;
                list.get(position).setNubmer(temp);
                notifyDataSetChanged();
                setData();
            }
        });
        return convertView;
    }

    public void setData(){
        // Example: beans with count 2, price 50, rate 3 and count 1, price 30, rate 2 give total
        // 2*50+1*30 = 130 and sum 2*3+1*2 = 8, shown as "8次".
        Integer sum = 0;
        total = 0;
        for(PracticeBean bean: getList()){
            // Items with a count of 0 or less add nothing to either sum.
            if(bean.getNubmer()>0){
                total = total+bean.getNubmer()*bean.getPrice();
                sum = sum+bean.getNubmer()*bean.getRate();
            }
        }
        activity.total_tv.setText(""+ CommonUtil.formatDouble2(total));
        activity.sum_tv.setText(sum +"次");
    }

    public double getActualPrice(){
        return total;
    }


    public static class ViewHolder
    {
        TextView name;
        TextView price;
        TextView number;
        TextView jia;
        TextView jian;
    }
}
