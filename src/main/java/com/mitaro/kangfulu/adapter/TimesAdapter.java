/*
 * Shows a set of time-slot buttons and reports the chosen slot's label through a CommentCallBack.
 * The slot list is Constant.times_HOSIPITAL when appointType is 0 or 1 and Constant.times_IN_HOME
 * otherwise; getCount, getView and the click handler each repeat this choice, so all three must
 * stay in step. selectPosition starts at 0, so the first slot is highlighted until the user taps
 * another. setCallBack must be called before any tap, because the click handler calls callBack
 * without a null check.
 */
package com.mitaro.kangfulu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.callback.CommentCallBack;
import com.mitaro.kangfulu.utils.Constant;

public class TimesAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Index into the active time array; its default 0 selects the first slot.
	 */
	private int selectPosition;
	private int appointType;
	private CommentCallBack callBack;

	public TimesAdapter(Context context, int type) {
		this.context = context;
		this.appointType = type;
	}

	public CommentCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(CommentCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		if (appointType == 0 || appointType == 1) {
			return Constant.times_HOSIPITAL.length;
		} else {
			return Constant.times_IN_HOME.length;
		}

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	/**
	 * Does not call notifyDataSetChanged, so the highlight only moves once the caller or a later
	 * tap redraws the list.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.adapter_times, null);
			holder.tv_time = (Button) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (appointType == 0 || appointType == 1) {
			holder.tv_time.setText(Constant.times_HOSIPITAL[position]);
		} else {
			holder.tv_time.setText(Constant.times_IN_HOME[position]);
		}

		// Exactly one button, the one at selectPosition, gets the selected background; every other
		// row is reset, which also clears the highlight on recycled rows.
		if (position == selectPosition) {
			holder.tv_time.setBackgroundResource(R.drawable.shape_time_bg_1);
		} else {
			holder.tv_time.setBackgroundResource(R.drawable.shape_time_bg_0);
		}
		holder.tv_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is stored and the list redrawn before the callback runs, so the
				// highlight has already moved when the receiver gets the label.
				selectPosition = position;
				notifyDataSetChanged();
				if (appointType == 0 || appointType == 1) {
					callBack.getContent(Constant.times_HOSIPITAL[selectPosition]);
				} else {
					callBack.getContent(Constant.times_IN_HOME[selectPosition]);
				}

			}
		});

		return convertView;
	}

	private class ViewHolder {
		Button tv_time;
	}

}
