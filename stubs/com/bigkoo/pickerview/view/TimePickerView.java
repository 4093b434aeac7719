// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view): year/month/day/hour/minute/second wheels in a bottom dialog.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    /** Calendar field, smallest and largest value of each wheel, in setType order. */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final String[] labels;
    private final Calendar date;
    private final String title;
    private final String cancelText;
    private final String submitText;
    private final boolean outSideCancelable;
    private final boolean cyclic;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String[] labels,
                          Calendar date, String title, String cancelText, String submitText,
                          boolean outSideCancelable, boolean cyclic) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.labels = labels;
        this.date = date;
        this.title = title;
        this.cancelText = cancelText;
        this.submitText = submitText;
        this.outSideCancelable = outSideCancelable;
        this.cyclic = cyclic;
    }

    public void show() {
        final Calendar picked = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
        PickerDialog dialog = new PickerDialog(context, title, cancelText, submitText, outSideCancelable,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picked.set(Calendar.MILLISECOND, 0);
                        for (int i = 0; i < FIELDS.length; i++) {
                            if (wheels[i] != null) {
                                picked.set(FIELDS[i], i == 1 ? wheels[i].getValue() - 1 : wheels[i].getValue());
                            }
                        }
                        if (listener != null) {
                            listener.onTimeSelect(picked.getTime(), v);
                        }
                    }
                });
        for (int i = 0; i < FIELDS.length; i++) {
            if (type != null && i < type.length && type[i]) {
                NumberPicker wheel = new NumberPicker(context);
                wheel.setMinValue(MIN[i]);
                wheel.setMaxValue(i == 2 ? picked.getActualMaximum(Calendar.DAY_OF_MONTH) : MAX[i]);
                wheel.setValue(i == 1 ? picked.get(FIELDS[i]) + 1 : picked.get(FIELDS[i]));
                wheel.setWrapSelectorWheel(cyclic);
                wheels[i] = wheel;
                dialog.addWheel(wheel, labels != null && i < labels.length ? labels[i] : null);
            }
        }
        // The day wheel follows the days of the chosen year and month.
        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (wheels[2] == null) return;
                Calendar c = (Calendar) picked.clone();
                c.set(Calendar.DAY_OF_MONTH, 1);
                if (wheels[0] != null) c.set(Calendar.YEAR, wheels[0].getValue());
                if (wheels[1] != null) c.set(Calendar.MONTH, wheels[1].getValue() - 1);
                wheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        if (wheels[0] != null) wheels[0].setOnValueChangedListener(monthChanged);
        if (wheels[1] != null) wheels[1].setOnValueChangedListener(monthChanged);
        dialog.show();
    }
}
