// Stand-in for Android-PickerView 2.x (com.bigkoo.pickerview), written from the app's calls.
package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker panel that slides over the bottom of the activity: year, month and day wheels with
 * cancel and confirm buttons; confirm reports the picked date. The panel lives in the activity's
 * content view, so the activity's own back-key handling can close it.
 */
public class TimePickerView {

    /** Which fields the picker shows. */
    public enum Type {
        /**
         * Only one constant in this stub; the library's Type also has ALL, HOURS_MINS,
         * MONTH_DAY_HOUR_MIN and YEAR_MONTH.
         */
        YEAR_MONTH_DAY
    }

    /** Receives the date picked with the confirm button (time of day 00:00:00). */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Activity activity;
    private final FrameLayout overlay;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private boolean cancelable = true;
    private boolean cyclic = true;
    private OnTimeSelectListener listener;

    /**
     * type is ignored here: this stub always builds year, month and day wheels, whereas the
     * library shows the fields its Type names.
     */
    public TimePickerView(Context context, Type type) {
        activity = (Activity) context;
        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(0x60000000);
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = button(context, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView confirm = button(context, "确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = pickedDate();
                dismiss();
                if (listener != null) {
                    listener.onTimeSelect(date);
                }
            }
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(confirm);
        panel.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = wheel(context, wheels, "年");
        monthPicker = wheel(context, wheels, "月");
        dayPicker = wheel(context, wheels, "日");
        panel.addView(wheels);

        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearPicker.setOnValueChangedListener(fixDays);
        monthPicker.setOnValueChangedListener(fixDays);

        Calendar now = Calendar.getInstance();
        // The default years here run from 100 before to 100 after the current year, unlike the
        // library, whose wheels run from 1990 to 2100.
        setRange(now.get(Calendar.YEAR) - 100, now.get(Calendar.YEAR) + 100);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        setTime(now.getTime());

        overlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** The years offered, both ends included. */
    public void setRange(int startYear, int endYear) {
        yearPicker.setMinValue(startYear);
        yearPicker.setMaxValue(endYear);
        applyCyclic();
        updateDays();
    }

    /** The date the wheels show; null shows today. */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDays();
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        applyCyclic();
    }

    /** Whether a tap outside the panel closes it. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the panel with no slide-in animation, unlike the library, which animates the panel up
     * from the bottom.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return overlay.getParent() != null;
    }

    /**
     * Removes the panel at once, whereas the library first plays a slide-out animation and removes
     * the view when it ends.
     */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
    }

    private Date pickedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        return calendar.getTime();
    }

    /** Limits the day wheel to the length of the chosen month. */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), Math.max(0, monthPicker.getValue() - 1), 1);
        int day = dayPicker.getValue();
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(Math.max(1, Math.min(day, dayPicker.getMaxValue())));
        applyCyclic();
    }

    private void applyCyclic() {
        yearPicker.setWrapSelectorWheel(cyclic);
        monthPicker.setWrapSelectorWheel(cyclic);
        dayPicker.setWrapSelectorWheel(cyclic);
    }

    private NumberPicker wheel(Context context, LinearLayout row, String label) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        row.addView(picker);
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setTextColor(0xFF333333);
        int pad = dp(context, 8);
        text.setPadding(pad / 2, 0, pad, 0);
        row.addView(text);
        return picker;
    }

    private static TextView button(Context context, String label) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(0xFF057DFF);
        int pad = dp(context, 14);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
