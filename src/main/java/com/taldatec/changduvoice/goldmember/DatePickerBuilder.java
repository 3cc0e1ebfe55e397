/*
 * Wraps a DatePicker dialog for the given activity. The constructor configures it once: a year
 * range around the current year, unit labels, and a title that follows the wheels. Callers then
 * set bounds, a preselected date and a pick listener before calling show. Each setter and show and
 * dismiss act on the one picker held for the builder's lifetime.
 */
package com.taldatec.changduvoice.goldmember;

import android.app.Activity;

import com.solrovia.commonlib.datepicker.picker.DatePicker;
import com.solrovia.commonlib.datepicker.util.ConvertUtils;
import com.taldatec.changduvoice.R;

import java.util.Calendar;

public class DatePickerBuilder {

    /**
     * Created in the constructor and used by every setter, show and dismiss.
     */
    private DatePicker picker;

    private Activity mActivity;

    public DatePickerBuilder(Activity activity) {
        this.mActivity = activity;
        initDatePicker();
    }

    private void initDatePicker() {
        picker = new DatePicker(mActivity);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(mActivity, 10));
        picker.setResetWhileWheel(false);
        Calendar calendar = Calendar.getInstance();
        int currYear = calendar.get(Calendar.YEAR);
        // Gives a hundred-year span: for a current year N the year wheel runs from N-50 to N+50,
        // and callers can change the ends through setRangeStart and setRangeEnd.
        picker.setRange(currYear - 50, currYear + 50);
        picker.setLabel(mActivity.getString(R.string.years), mActivity.getString(R.string.month), mActivity.getString(R.string.day));
        // Keeps the title showing the date as year-month-day while the user scrolls. Each callback
        // takes the changed part from its argument and the other two parts from the picker's
        // current selection.
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
            }
        });
    }

    // 设置范围结束日期
    public void setRangeEnd(int year, int month, int day) {
        if (picker != null) {
            picker.setRangeEnd(year, month, day);
        }
    }

    public void setRangeStart(int year, int month, int day){
        if (picker != null) {
            picker.setRangeStart(year, month, day);
        }
    }

    public void setSelectedItem(int year, int month, int day) {
        if (picker != null) {
            picker.setSelectedItem(year, month, day);
        }
    }

    public void setOnDatePickListener(final DatePicker.OnYearMonthDayPickListener onDatePickListener) {
        if (picker != null) {
            // Wraps the caller's listener and passes the year, month and day strings on unchanged.
            // The parameter is final so the anonymous class can reach it.
            picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                @Override
                public void onDatePicked(String year, String month, String day) {
                    onDatePickListener.onDatePicked(year, month, day);
                }
            });
        }
    }

    public void show() {
        // Skips showing when the activity is finishing, so the dialog is not opened over a screen
        // that is going away.
        if (picker != null && mActivity != null && !mActivity.isFinishing()) {
            picker.show();
        }
    }

    public void dismiss() {
        if (picker != null) {
            picker.dismiss();
        }
    }
}
