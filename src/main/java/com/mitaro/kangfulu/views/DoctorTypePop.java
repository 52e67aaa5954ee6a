/*
 * Drops a popup list of doctor levels below an anchor view and reports the chosen entry through a
 * DoctorTypeCallback. Construction inflates the list, builds the PopupWindow and shows it at once,
 * so show() has nothing to do. The adapter and the click handler both read the same List passed
 * in, so each row position maps to the same bean. disMiss() and isShow() act on the window created
 * in the constructor.
 */
package com.mitaro.kangfulu.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.DoctorTypeBean;
import com.mitaro.kangfulu.callback.DoctorTypeCallback;
import com.mitaro.kangfulu.utils.CommonUtil;

import java.util.List;

public class DoctorTypePop {

    private Context context;
    private PopupWindow popWindow;
    private MyAdapter adapter;
    private View parent;
    private DoctorTypeCallback callback;

    private List<DoctorTypeBean> list;

    public DoctorTypePop(Context context, List<DoctorTypeBean> list, final View parent) {
        this.context = context;
        this.list = list;
        this.parent = parent;
        initView();
    }

    private View initView() {
        View view = View.inflate(context, R.layout.pop_doctor_list, null);
        ListView listview = (ListView) view.findViewById(R.id.listView);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        // Width is 7/16 of the value from CommonUtil.getWidth in integer math: 1080 gives 7560 /
        // 16 = 472.
        popWindow = new PopupWindow(view, CommonUtil.getWidth(context) * 7 / 16, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Making the popup focusable and outside-touchable lets it take input focus and receive
        // touches outside its bounds, so a tap elsewhere can close it.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // The popup closes before the callback runs; setCallback must be called before the
                // user picks a row.
                popWindow.dismiss();
                callback.getDoctorType(list.get(position));

            }
        });
        // Shown straight from the constructor, directly below the anchor with no offset.
        popWindow.showAsDropDown(parent, 0, 0);
        return view;
    }

    public void show() {

    }


    public void disMiss() {
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    public boolean isShow() {

        // Returns false when no window exists, otherwise the window's own visibility.
        return popWindow != null ? popWindow.isShowing() : false;
    }

    private class MyAdapter extends BaseAdapter {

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
            ViewHolder holder;
            // Reuses recycled rows and their cached TextView, so scrolling does not inflate a new
            // view for each item.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_textview_pop, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_pop);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row shows only the level name of the bean at that position.
            holder.tv.setText(list.get(position).getLevelName());
            return convertView;
        }

        private class ViewHolder {

            public TextView tv;

        }

    }

    public DoctorTypeCallback getCallback() {
        return callback;
    }

    public void setCallback(DoctorTypeCallback callback) {
        this.callback = callback;
    }

}
