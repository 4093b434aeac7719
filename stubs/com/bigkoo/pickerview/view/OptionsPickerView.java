// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view): a one-level option wheel in a bottom dialog.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {

    private final Context context;
    private final OnOptionsSelectListener selectListener;
    private final OnOptionsSelectChangeListener changeListener;
    private final String title;
    private final String cancelText;
    private final String submitText;
    private final boolean outSideCancelable;
    private final int selectOption;
    private List<? extends T> items;

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener,
                             OnOptionsSelectChangeListener changeListener, String title, String cancelText,
                             String submitText, boolean outSideCancelable, int selectOption) {
        this.context = context;
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        this.title = title;
        this.cancelText = cancelText;
        this.submitText = submitText;
        this.outSideCancelable = outSideCancelable;
        this.selectOption = selectOption;
    }

    public void setPicker(List<? extends T> items) {
        this.items = items;
    }

    public void show() {
        final int count = items == null ? 0 : items.size();
        final NumberPicker wheel = new NumberPicker(context);
        PickerDialog dialog = new PickerDialog(context, title, cancelText, submitText, outSideCancelable,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (count > 0 && selectListener != null) {
                            selectListener.onOptionsSelect(wheel.getValue(), 0, 0, v);
                        }
                    }
                });
        String[] labels = new String[Math.max(count, 1)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setWrapSelectorWheel(false);
        if (selectOption >= 0 && selectOption < count) {
            wheel.setValue(selectOption);
        }
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (count > 0 && changeListener != null) {
                    changeListener.onOptionsSelectChanged(newVal, 0, 0);
                }
            }
        });
        dialog.addWheel(wheel, null);
        dialog.show();
    }
}
