/*
 * Draws a weekday header row and a 6 by 7 grid of TextViews built once in the constructor.
 * showMonth() then refills every cell from calendarYear and calendarMonth. Month changes go
 * through flip(), which normalises the month, redraws and tells the date-changed listener. Per-day
 * backgrounds live in a map keyed by the cell date string, and every change to that map redraws
 * the grid.
 */
package com.mitaro.kangfulu.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitaro.kangfulu.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Month grid, 6 rows of 7 days from Sunday, with the neighbouring months' days at both ends.
 * Each day cell is tagged with its date, "yyyy年MM月dd日", the format the listeners get.
 */
public class KCalendar extends LinearLayout {

    public interface OnCalendarClickListener {
        void onCalendarClick(int row, int col, String dateFormat);
    }

    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }

    private static final int ROWS = 6, COLS = 7;
    /**
     * calendarMonth is 1-based, unlike Calendar.MONTH, so every read from or write to a Calendar
     * adds or subtracts one.
     */
    private int calendarYear, calendarMonth; // month 1..12
    private TextView[][] cells = new TextView[ROWS][COLS];
    /**
     * Keys must match the tag format exactly, zero padding included, or the entry never matches a
     * cell.
     */
    private Map<String, Integer> dayBgColor = new HashMap<String, Integer>();
    private OnCalendarClickListener onCalendarClickListener;
    private OnCalendarDateChangedListener onCalendarDateChangedListener;

    public KCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.calendar_bg);
        LinearLayout week = new LinearLayout(context);
        for (String w : new String[] { "日", "一", "二", "三", "四", "五", "六" }) {
            week.addView(cell(w), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week);
        for (int r = 0; r < ROWS; r++) {
            LinearLayout line = new LinearLayout(context);
            for (int c = 0; c < COLS; c++) {
                final int row = r, col = c;
                cells[r][c] = cell("");
                cells[r][c].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCalendarClickListener != null) {
                            // The tag is set by showMonth(), so a tap reports the date last drawn
                            // in that cell, which may belong to the previous or next month.
                            onCalendarClickListener.onCalendarClick(row, col, (String) v.getTag());
                        }
                    }
                });
                line.addView(cells[r][c], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line);
        }
        Calendar now = Calendar.getInstance();
        calendarYear = now.get(Calendar.YEAR);
        calendarMonth = now.get(Calendar.MONTH) + 1;
        showMonth();
    }

    private TextView cell(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 12, 0, 12);
        return tv;
    }

    private void showMonth() {
        Calendar day = Calendar.getInstance();
        // clear() drops the current time of day, so only the date fields set next take effect.
        day.clear();
        day.set(calendarYear, calendarMonth - 1, 1);
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so this steps back to the Sunday on
        // or before the 1st. If the 1st is a Wednesday (4), it goes back 3 days; if it is a
        // Sunday, it stays put.
        day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                TextView tv = cells[r][c];
                String date = String.format(Locale.US, "%04d年%02d月%02d日", day.get(Calendar.YEAR),
                        day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
                tv.setTag(date);
                tv.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                // Only the month is compared. That is enough because the 42 cells never reach the
                // same month of another year.
                tv.setTextColor(day.get(Calendar.MONTH) + 1 == calendarMonth ? Color.BLACK : Color.LTGRAY);
                Integer bg = dayBgColor.get(date);
                // A drawable stored for this exact date wins. Otherwise the default day background
                // is restored, so removed entries disappear on the next redraw.
                tv.setBackgroundResource(bg != null ? bg : R.drawable.calendar_day_bg);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    private void flip(int months) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // The lenient Calendar rolls over out-of-range months. From January of year Y, flip(-1)
        // sets month index -1, which reads back as December of Y-1.
        c.set(calendarYear, calendarMonth - 1 + months, 1);
        calendarYear = c.get(Calendar.YEAR);
        calendarMonth = c.get(Calendar.MONTH) + 1;
        showMonth();
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
        }
    }

    public void lastMonth() {
        flip(-1);
    }

    public void nextMonth() {
        flip(1);
    }

    public int getCalendarYear() {
        return calendarYear;
    }

    public int getCalendarMonth() {
        return calendarMonth;
    }

    public void removeAllBgColor() {
        dayBgColor.clear();
        showMonth();
    }

    public void setCalendarDayBgColor(String date, int drawableRes) {
        dayBgColor.put(date, drawableRes);
        showMonth();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
        this.onCalendarClickListener = onCalendarClickListener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
        this.onCalendarDateChangedListener = onCalendarDateChangedListener;
    }
}
