/*
 * Lets the user pick one number from a fixed list and returns it to a listener. newInstance checks
 * the list and the preselected value before storing them as arguments, and onCreate reads them
 * back. onCreateDialog shows the numbers as labels on a wheel whose positions are list indexes. On
 * OK the chosen index is mapped back to its number.
 */
package com.quavitor.player.common.widgets.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.quavitor.player.R;

public class NumberPickerDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_SELECTED_VALUE = "ARG_SELECTED_VALUE";
    private static final String ARG_VALUES = "ARG_VALUES";


    private ResultListener resultListener;

    private String title;
    private int selectedValue;
    private int[] values;

    public interface ResultListener {
        void onValueSet(int value);
    }

    public NumberPickerDialogFragment() {
    }

    public static NumberPickerDialogFragment newInstance(String title, int selectedValue, int[] values) {
        // Rejecting an empty list or a missing selected value here lets the dialog rely on
        // values[0] existing and on the start value being one of the list entries.
        if (values == null || values.length == 0) throw new IllegalArgumentException("Need to specify values!");
        boolean valueExists = false;
        for (int value : values) {
            if (value == selectedValue) {
                valueExists = true;
                break;
            }
        }
        if (!valueExists) throw new IllegalArgumentException("Value is out of the values list!");
        NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_SELECTED_VALUE, selectedValue);
        args.putIntArray(ARG_VALUES, values);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.values = getArguments().getIntArray(ARG_VALUES);
            // The values[0] fallback applies only if the key is missing; newInstance always stores
            // the selected value.
            this.selectedValue = getArguments().getInt(ARG_SELECTED_VALUE, values[0]);
            this.title = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null && activity instanceof ResultListener) {
            resultListener = (ResultListener) activity;
        }
        // The activity is tried first, then the parent fragment; with no listener, the OK button
        // just closes the dialog.
        if (resultListener == null && getParentFragment() != null &&
                getParentFragment() instanceof ResultListener) {
            resultListener = (ResultListener) getParentFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View view = inflater.inflate(R.layout.number_picker, null);

        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        // The wheel holds indexes 0 to length - 1 and shows the numbers as labels, so the list
        // need not be sorted or contiguous.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(values.length - 1);
        String[] displayValues = new String[values.length];
        int initialPickerIndex = 0;
        for (int i = 0; i < values.length; i++) {
            displayValues[i] = values[i] + "";
            // With no break, the last matching index wins: for values {5, 10, 10} and selected 10,
            // the wheel starts at index 2.
            if (selectedValue == values[i]) initialPickerIndex = i;
        }
        numberPicker.setDisplayedValues(displayValues);
        numberPicker.setValue(initialPickerIndex);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(title)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (resultListener != null) {
                            int index = numberPicker.getValue();
                            // The index is translated back: with values {5, 10, 15} and the wheel
                            // on index 2, the listener gets 15.
                            resultListener.onValueSet(values[index]);
                        }
                    }
                })
                .create();
    }
}
