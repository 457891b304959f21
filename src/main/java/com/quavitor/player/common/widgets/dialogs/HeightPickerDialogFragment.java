/*
 * Lets the user pick a height with a feet wheel and an inches wheel, starting from a total in
 * inches, and returns feet and inches separately. newInstance stores the total as an argument,
 * onCreate reads it, and onAttach finds the listener. onCreateDialog splits the total between the
 * two wheels.
 */
package com.quavitor.player.common.widgets.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.quavitor.player.R;

/**
 * Dialog to choose height: ft and inches
 */
public class HeightPickerDialogFragment extends DialogFragment {

    private static final String ARG_HEIGHT = "ARG_HEIGHT";

    private ResultListener resultListener;

    private int height;

    public interface ResultListener {
        void onHeightSelected(int ft, int inches);
    }

    public HeightPickerDialogFragment() {
    }

    public static HeightPickerDialogFragment newInstance(int height) {
        HeightPickerDialogFragment fragment = new HeightPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_HEIGHT, height);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A fragment made without newInstance keeps height 0, so both wheels start at 0.
            this.height = getArguments().getInt(ARG_HEIGHT);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity takes precedence over the parent fragment; if neither implements
        // ResultListener, OK does nothing.
        if (activity != null && activity instanceof ResultListener) {
            resultListener = (ResultListener) activity;
        }
        if (resultListener == null && getParentFragment() != null &&
                getParentFragment() instanceof ResultListener) {
            resultListener = (ResultListener) getParentFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // For example, 70 inches gives 5 ft and 10 in.
        int ft = height/12;
        int inch = height % 12;

        // The same AppCompat-themed context inflates the layout and builds the dialog, so the
        // pickers and the dialog frame share one theme.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.Theme_AppCompat);
        LayoutInflater inflater = LayoutInflater.from(wrapper);

        View view = inflater.inflate(R.layout.height_picker, null);

        final NumberPicker footPicker = (NumberPicker) view.findViewById(R.id.foot_picker);
        footPicker.setMinValue(0);
        // Feet run 0 to 9 and inches 0 to 11, matching the division by 12 above.
        footPicker.setMaxValue(9);
        footPicker.setValue(ft);


        final NumberPicker inchPicker = (NumberPicker) view.findViewById(R.id.inch_picker);
        inchPicker.setMinValue(0);
        inchPicker.setMaxValue(11);
        inchPicker.setValue(inch);

        return new AlertDialog.Builder(wrapper)
                .setView(view)
                .setTitle(R.string.select_height)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (resultListener != null) {
                            // Feet and inches are passed as two values and are not converted back
                            // to a total.
                            resultListener.onHeightSelected(footPicker.getValue(), inchPicker.getValue());
                        }
                    }
                })
                .create();
    }
}
