/*
 * Lets the user pick an appointment day on a KCalendar and a time slot from a grid, then returns
 * both to the caller. The time list depends on the appointType extra: 0 or 1 use
 * Constant.times_HOSIPITAL, and any other value uses times_IN_HOME. Tapping a day stores it in
 * date only when the day belongs to the shown month. Pressing OK combines date and slot, rejects a
 * moment before now, and finishes with result code 1.
 */
package com.mitaro.kangfulu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.adapter.TimesAdapter;
import com.mitaro.kangfulu.callback.CommentCallBack;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.ToastUtil;
import com.mitaro.kangfulu.views.KCalendar;
import com.mitaro.kangfulu.views.MyGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectAppointActivity extends BaseActivity {
	
	private MyGridView gridview;
	private Button bt_ok;
	/**
	 * Selected day in the calendar's yyyy年MM月dd日 text form. It stays null until a day of the shown
	 * month is tapped.
	 */
	String date=null;
	private KCalendar calendar;
	private RelativeLayout rl_next;
	private RelativeLayout rl_last;
	private TextView tv_month;
	private TimesAdapter timeAdapter;
	private int appointType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_appoint);
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String time;
				// The slot is read from the adapter's selected position in the list that matches
				// appointType, before the date is checked.
				if (appointType==0||appointType==1) {
					time = Constant.times_HOSIPITAL[timeAdapter.getSelectPosition()];
				}else {
					time = Constant.times_IN_HOME[timeAdapter.getSelectPosition()];
				}
				Intent intent= new Intent();
				intent.putExtra("time", time);
				if (TextUtils.isEmpty(date)) {
					ToastUtil.showToast("请选择预约时间");
				}else {
					// Parsing date and time together gives the appointment instant, which must not
					// be earlier than the current time.
					SimpleDateFormat sdf= new SimpleDateFormat("yyyy年MM月dd日HH:mm");
					try {
						Date appointDate = sdf.parse(date+" "+time);
						Log.v("date", date+" "+time);
						if (appointDate.getTime()<System.currentTimeMillis()) {
							ToastUtil.showToast("请选择现在之后的时间");
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					intent.putExtra("date", date);
					setResult(1, intent);
					finish();
				}
			}
		});
		rl_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.lastMonth();
			}
		});
		rl_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int year, int month) {
				tv_month.setText(year+"年"+month+"月");
			}
		});
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			
			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				// The month is the number between 年 and the last 月 of the tapped day's text. A day
				// from an adjacent month flips the calendar instead of being selected. Example:
				// showing month 1 and tapping a day of month 12 gives 1 - 12 = -11, so lastMonth
				// is called.
				int month=Integer.parseInt(dateFormat.substring(dateFormat.indexOf("年")+1, 
						dateFormat.lastIndexOf("月")));
				if (calendar.getCalendarMonth()-month==1//跨年跳转
						|| calendar.getCalendarMonth()-month==-11){
					calendar.lastMonth();
					
				}else if (month-calendar.getCalendarMonth()==1 //跨年跳转
						|| month-calendar.getCalendarMonth()==-11) {
					calendar.nextMonth();
				}else{
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
					date=dateFormat;
				}
			}
		});
	}

	private void initView() {
		gridview=(MyGridView) findViewById(R.id.gridview);
		bt_ok=(Button) findViewById(R.id.bt_ok);
		calendar= (KCalendar) findViewById(R.id.calendar);
		rl_next=(RelativeLayout) findViewById(R.id.rl_next);
		rl_last=(RelativeLayout) findViewById(R.id.rl_last);
		tv_month=(TextView) findViewById(R.id.tv_month);
	}
	private void initData() {
		// Defaults to 0 when the caller passes no appointType, which selects the hospital time
		// list.
		appointType=getIntent().getIntExtra("appointType", 0);
		timeAdapter= new TimesAdapter(context, appointType);
		gridview.setAdapter(timeAdapter);
		// Sets the header once for the initial month. Later changes come from the date-changed
		// listener set in initEvent.
		tv_month.setText(calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月");
		timeAdapter.setCallBack(new CommentCallBack() {
			@Override
			public void getContent(String content) {
				
			}
		});
	}
}
