/*
 * Text view that opens a list dialog built from its adapter when clicked, and shows the chosen
 * item's toString as its text. The dialog is created on the first click and reused afterwards.
 * Picking an item goes through setSelectedValue, which updates the text and notifies the listener,
 * and then the dialog closes.
 */
package com.quavitor.player.common.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.quavitor.player.R;
import com.quavitor.player.utils.log.Log;

public class PickerView extends QuaviTorTextView {

    private ListAdapter adapter;
    private Object selectedValue;
    private OnValueChangedListener listener;

    private Dialog pickerDialog = null;

    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public Object getSelectedValue() {
        return selectedValue;
    }

    /**
     * Fires the listener on every call, including direct calls from code; a null value clears the
     * text and is still reported.
     */
    public void setSelectedValue(Object selectedValue) {
        this.selectedValue = selectedValue;
        if (selectedValue != null) {
            setText(selectedValue.toString());
        } else {
            setText(null);
        }

        if (listener != null) {
            listener.onValueChanged(selectedValue);
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Call setAdapter before the first click, because the dialog is built once with the adapter
     * held at that moment. A click while the dialog is already open does not show it a second
     * time.
     */
    @Override
    public boolean performClick() {
        Log.println(7, getClass().getSimpleName(), "performClick");
        if (pickerDialog == null) {
            // Builds it
            pickerDialog = new AlertDialog.Builder(getContext(),
                    R.style.QuaviTorTheme_Dialog_LocationDropDown).setAdapter(adapter,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row's position in the adapter.
                            Object item = adapter.getItem(which);
                            setSelectedValue(item);
                            pickerDialog.dismiss();
                        }
                    }).create();
        }
        if (!pickerDialog.isShowing()) {
            // Show dialog
            pickerDialog.show();
        }
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.println(7, getClass().getSimpleName(), "onDetachedFromWindow");
        // Only an open dialog is dismissed and dropped; a closed one is kept for the next click.
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
            pickerDialog = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Told the new value, possibly null, each time setSelectedValue runs.
     */
    public interface OnValueChangedListener {

        public void onValueChanged(Object value);
    }
}
