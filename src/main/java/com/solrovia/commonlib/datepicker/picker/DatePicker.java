/*
 * Shows a year-month-day picker as a bottom dialog built in code, with three NumberPicker wheels
 * under a cancel/title/confirm bar. Setters store options and the selection in fields. On the
 * first show(), createDialog builds the dialog, which is then reused. Each show and each year or
 * month wheel change runs refreshWheels, which clamps the selection into the allowed range and
 * resets every wheel's bounds. Labels, weight and top padding are read only while building, so
 * they must be set before the first show(). Confirm passes the selection as strings to the pick
 * listener; cancel just closes the dialog.
 */
package com.solrovia.commonlib.datepicker.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solrovia.commonlib.datepicker.util.ConvertUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * A year-month-day picker in a dialog at the bottom of the screen: a title bar (cancel, title,
 * confirm) over three wheels. Dates outside the range [rangeStart, rangeEnd] can't be picked.
 * Months and days are given as two-digit strings ("05").
 */
public class DatePicker {

    /**
     * Called as the user turns a wheel. The index is the new value's offset from that wheel's
     * minimum, and the string is formatted the same way the getters format it.
     */
    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    /**
     * Receives the confirmed date when the confirm button is pressed; month and day arrive
     * zero-padded to two digits.
     */
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    /**
     * Created on the first show() and reused afterwards; while it is null, setSelectedItem only
     * stores values and dismiss does nothing.
     */
    private Dialog dialog;
    /**
     * Kept so that setTitleText can change the title of a dialog that is already built.
     */
    private TextView titleView;
    private NumberPicker yearWheel, monthWheel, dayWheel;

    private boolean canceledOnTouchOutside = true;
    private boolean useWeight = false;
    private int topPadding = 0;
    private boolean resetWhileWheel = true;
    private String yearLabel = "", monthLabel = "", dayLabel = "";
    private CharSequence titleText = "";

    /**
     * Inclusive range bounds, with months numbered 1 to 12 rather than Calendar's 0-based months;
     * the defaults cover whole years.
     */
    private int startYear, startMonth = 1, startDay = 1;
    private int endYear, endMonth = 12, endDay = 31;
    /**
     * The current selection, also with 1-based months. The wheels write into it as they turn, so a
     * cancelled dialog still keeps what the user scrolled to.
     */
    private int selectedYear, selectedMonth, selectedDay;

    private OnWheelListener onWheelListener;
    private OnYearMonthDayPickListener onDatePickListener;

    /**
     * Starts on today's date with a range of fifty years on either side: a current year Y gives
     * Y-50 (from month 1, day 1) to Y+50 (up to month 12, day 31).
     */
    public DatePicker(Activity activity) {
        this.activity = activity;
        Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        startYear = selectedYear - 50;
        endYear = selectedYear + 50;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /** Whether the three wheels share the width equally. */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    /** Space in pixels above the wheels. */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    /** Whether turning the year (month) wheel moves month and day (day) back to their first item. */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    /**
     * Sets a whole-year range, from month 1 day 1 of startYear to month 12 day 31 of endYear.
     */
    public void setRange(int startYear, int endYear) {
        setRangeStart(startYear, 1, 1);
        setRangeEnd(endYear, 12, 31);
    }

    /**
     * Neither range setter touches the wheels; a new range takes effect at the next show() or
     * wheel change, when refreshWheels clamps the selection.
     */
    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    /**
     * Text shown to the right of each wheel; it is read only when the dialog is built.
     */
    public void setLabel(String yearLabel, String monthLabel, String dayLabel) {
        this.yearLabel = yearLabel;
        this.monthLabel = monthLabel;
        this.dayLabel = dayLabel;
    }

    public void setTitleText(CharSequence text) {
        titleText = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Out-of-range values are accepted here and clamped later by refreshWheels; for example, day
     * 31 in a 30-day month becomes 30.
     */
    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        if (dialog != null) {
            refreshWheels();
        }
    }

    public void setOnWheelListener(OnWheelListener onWheelListener) {
        this.onWheelListener = onWheelListener;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener onDatePickListener) {
        this.onDatePickListener = onDatePickListener;
    }

    public String getSelectedYear() {
        return String.valueOf(selectedYear);
    }

    /**
     * Zero-padded, so month 5 is returned as "05"; the day getter below does the same.
     */
    public String getSelectedMonth() {
        return twoDigits(selectedMonth);
    }

    public String getSelectedDay() {
        return twoDigits(selectedDay);
    }

    /**
     * Builds the dialog only once, but re-applies the outside-touch flag and re-clamps the wheels
     * on every call, so range and selection changes made between shows take effect.
     */
    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        refreshWheels();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /**
     * Builds a vertical root holding the title bar and a row of three wheel cells, then pins the
     * window to the bottom of the screen at full width.
     */
    private Dialog createDialog() {
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        // Cancel only dismisses; it does not undo wheel changes already written into the
        // selection.
        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(titleText);
        Button submit = new Button(activity);
        submit.setText(android.R.string.ok);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDatePickListener != null) {
                    onDatePickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
                }
                dismiss();
            }
        });
        titleBar.addView(cancel);
        // A zero width with weight 1 gives the title all the space left between the two buttons.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        titleBar.addView(submit);
        root.addView(titleBar);

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(0, topPadding, 0, 0);
        // The wheels must exist before their listeners are set below and before refreshWheels
        // runs, since that method returns early while yearWheel is null.
        yearWheel = addWheel(wheels, yearLabel);
        monthWheel = addWheel(wheels, monthLabel);
        dayWheel = addWheel(wheels, dayLabel);
        root.addView(wheels);

        yearWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedYear = newVal;
                // Zero is below every valid month and day, so the clamp in refreshWheels moves
                // both to the first allowed item of the new year; for example, month 3 if the
                // range starts in March of that year.
                if (resetWhileWheel) {
                    selectedMonth = 0;
                    selectedDay = 0;
                }
                // Re-bounds the month and day wheels for the new year; for example, leaving a leap
                // year while on February shrinks the day wheel from 29 to 28.
                refreshWheels();
                if (onWheelListener != null) {
                    onWheelListener.onYearWheeled(newVal - startYear, getSelectedYear());
                }
            }
        });
        monthWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedMonth = newVal;
                if (resetWhileWheel) {
                    selectedDay = 0;
                }
                refreshWheels();
                if (onWheelListener != null) {
                    onWheelListener.onMonthWheeled(newVal - picker.getMinValue(), getSelectedMonth());
                }
            }
        });
        // A day change cannot alter any wheel's bounds, so this listener skips refreshWheels.
        dayWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedDay = newVal;
                if (onWheelListener != null) {
                    onWheelListener.onDayWheeled(newVal - picker.getMinValue(), getSelectedDay());
                }
            }
        });

        d.setContentView(root);
        Window window = d.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return d;
    }

    /**
     * Puts each wheel in a centred cell beside its label. With useWeight the cells share the row
     * width equally; otherwise each cell wraps its content.
     */
    private NumberPicker addWheel(LinearLayout parent, String label) {
        LinearLayout cell = new LinearLayout(activity);
        cell.setGravity(Gravity.CENTER);
        NumberPicker wheel = new NumberPicker(activity);
        // Without wrapping, scrolling stops at the range ends instead of jumping from the last
        // value to the first.
        wheel.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus, so
        // values change by scrolling rather than typing.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Every wheel, including the year wheel, shows at least two digits; four-digit years are
        // unchanged by this format.
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return twoDigits(value);
            }
        });
        cell.addView(wheel);
        TextView labelView = new TextView(activity);
        labelView.setText(label);
        // Leaves a 4 dp gap between the wheel and its label, converted to pixels for this screen.
        labelView.setPadding(ConvertUtils.toPx(activity, 4), 0, 0, 0);
        cell.addView(labelView);
        parent.addView(cell, useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return wheel;
    }

    /**
     * Clamps the selection into the range and sets each wheel's bounds: the month and day wheels
     * are cut at the range's ends in its first and last year (month), and at the month's length.
     */
    private void refreshWheels() {
        // The year is clamped first because the month bounds depend on whether it is the start or
        // end year, and the day bounds depend on both year and month.
        selectedYear = clamp(selectedYear, startYear, endYear);
        int minMonth = selectedYear == startYear ? startMonth : 1;
        int maxMonth = selectedYear == endYear ? endMonth : 12;
        selectedMonth = clamp(selectedMonth, minMonth, maxMonth);
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and other fields, so only the year and month set next
        // decide the month's length; the month is stored 1-based, hence the minus 1.
        calendar.clear();
        calendar.set(selectedYear, selectedMonth - 1, 1);
        // For example, June gives 30 and February of a leap year gives 29.
        int monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int minDay = selectedYear == startYear && selectedMonth == startMonth ? startDay : 1;
        // The end day is capped at the month's length, so a range ending on day 31 of a 30-day
        // month allows only day 30.
        int maxDay = Math.min(monthDays, selectedYear == endYear && selectedMonth == endMonth ? endDay : monthDays);
        selectedDay = clamp(selectedDay, minDay, maxDay);
        // Before the dialog is built, the selection is still clamped but there are no wheels to
        // update.
        if (yearWheel == null) {
            return;
        }
        setBounds(yearWheel, startYear, endYear, selectedYear);
        setBounds(monthWheel, minMonth, maxMonth, selectedMonth);
        setBounds(dayWheel, minDay, maxDay, selectedDay);
    }

    /**
     * If max is below min, the wheel's maximum is raised to min, leaving a single value.
     */
    private static void setBounds(NumberPicker wheel, int min, int max, int value) {
        wheel.setMinValue(min);
        wheel.setMaxValue(Math.max(min, max));
        wheel.setValue(value);
    }

    /**
     * For example, clamp(0, 1, 12) returns 1 and clamp(13, 1, 12) returns 12.
     */
    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}
