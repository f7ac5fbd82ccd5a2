/*
 * Builds a dialog with a year wheel and a month wheel (1 to 12) at construction. setRange,
 * setTime, setCyclic, setTitle and setCancelable configure them before show. Confirming reports
 * midnight on day one of the picked month to the listener. Call setRange before setTime, since
 * NumberPicker keeps a value within its current min and max.
 */
package com.talritix.zhaowoyou.youapplication.customview.wheel;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;

/** A year-month picker: two wheels in a dialog; confirming gives the first day of the month picked. */
public class TimePickerView {
    public enum Type {
        YEAR_MONTH
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final NumberPicker year;
    private final NumberPicker month;
    private final AlertDialog dialog;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        year = new NumberPicker(context);
        month = new NumberPicker(context);
        // Months run 1 to 12 on the wheel while Calendar counts from 0, hence the offsets in
        // setTime and on confirm.
        month.setMinValue(1);
        month.setMaxValue(12);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(year);
        wheels.addView(month);
        dialog = new AlertDialog.Builder(context)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    // Without a listener, confirming just closes the dialog.
                    if (listener == null) return;
                    Calendar picked = Calendar.getInstance();
                    // clear drops the time-of-day fields, so the result is midnight.
                    picked.clear();
                    // Wheel month 3 becomes Calendar index 2, so the date falls on the first of
                    // March in the picked year.
                    picked.set(year.getValue(), month.getValue() - 1, 1);
                    listener.onTimeSelect(picked.getTime());
                })
                .create();
    }

    /** The years offered, first to last. */
    public void setRange(int startYear, int endYear) {
        year.setMinValue(startYear);
        year.setMaxValue(endYear);
    }

    /** The year and month the wheels stand at. */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        year.setValue(calendar.get(Calendar.YEAR));
        // Calendar index 0 shows as month 1 on the wheel.
        month.setValue(calendar.get(Calendar.MONTH) + 1);
    }

    /** Whether the wheels wrap around from last to first. */
    public void setCyclic(boolean cyclic) {
        year.setWrapSelectorWheel(cyclic);
        month.setWrapSelectorWheel(cyclic);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
