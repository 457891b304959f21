/*
 * Builds the same argument-driven message dialog as STMessageDialogFragment, but delivers button
 * clicks to the target fragment through MessageDialogListener instead of overridable hooks.
 * Callers build the Bundle with Configurator, set it as the arguments and set a target fragment
 * that implements the listener. onCreateDialog styles the layout by type, icon and texts, and
 * wires only the buttons whose text is non-null. A click with no listening target just dismisses
 * the dialog.
 */
package com.quavitor.player.common.widgets.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;

public class STMessageDialogFragment2x extends DialogFragment {

    /**
     * These key strings match those in STMessageDialogFragment, so a bundle built by either
     * Configurator is read the same way by both fragments.
     */
    private static final String ARG_DIALOG_TYPE = "ARG_DIALOG_TYPE";
    private static final String ARG_DIALOG_MESSAGE = "ARG_DIALOG_MESSAGE";
    private static final String ARG_DIALOG_EXTRA_MESSAGE = "ARG_DIALOG_EXTRA_MESSAGE";
    private static final String ARG_POSITIVE_BTN_TEXT = "ARG_POSITIVE_BTN_TEXT";
    private static final String ARG_NEGATIVE_BTN_TEXT = "ARG_NEGATIVE_BTN_TEXT";
    private static final String ARG_ICON = "ARG_ICON";

    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_INFO = 2;
    public static final int TYPE_ALERT = 3;

    /**
     * Implemented by the fragment set as target; an activity implementing it is never called,
     * because only getTargetFragment is checked.
     */
    public interface MessageDialogListener {
        void onNegativeClicked();
        void onPositiveClicked();
    }

    /**
     * Collects options through chained setters; the options take effect only once the built bundle
     * is passed to setArguments before the dialog is created.
     */
    public static class Configurator {
        private int dialogType;
        private String message;
        private String extraMessage;
        private String positiveButtonText;
        private String negativeButtonText;
        private int icon;

        public Configurator(int dialogType){
            this.dialogType = dialogType;
        }
        public Configurator setExtraMessage(String message){
            extraMessage = message;
            return this;
        }
        public Configurator setMessage(String message){
            this.message = message;
            return this;
        }

        public Configurator setPositiveButtonText(String text){
            positiveButtonText = text;
            return this;
        }

        public Configurator setNegativeButtonText(String text){
            negativeButtonText = text;
            return this;
        }

        public Configurator setIcon(int iconDrawableRes){
            this.icon = iconDrawableRes;
            return this;
        }

        public Bundle buildArguments(){
            Bundle arguments = new Bundle();
            arguments.putInt(ARG_DIALOG_TYPE, dialogType);
            arguments.putString(ARG_DIALOG_MESSAGE, message);
            arguments.putString(ARG_POSITIVE_BTN_TEXT, positiveButtonText);
            arguments.putString(ARG_NEGATIVE_BTN_TEXT, negativeButtonText);
            arguments.putString(ARG_DIALOG_EXTRA_MESSAGE, extraMessage);
            // Non-positive ids are treated as no icon, which leaves the key absent.
            if(icon > 0){
                arguments.putInt(ARG_ICON, icon);
            }
            return arguments;
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final View view = View.inflate(getActivity(), R.layout.dialog_layout, null);

        final Button positiveButton = (Button) view.findViewById(R.id.positive_button);
        final Button negativeButton = (Button) view.findViewById(R.id.negative_button);

        final TextView messageView =  (TextView) view.findViewById(R.id.dialog_message);
        final TextView messageExtraView =  (TextView) view.findViewById(R.id.dialog_extra_message);

        final Bundle arguments = getArguments();
        // Without arguments the raw layout is shown and no button has a listener.
        if(arguments != null) {

            final int dialogType = getArguments().getInt(ARG_DIALOG_TYPE);
            // Alert dialogs use a different colour resource here than in STMessageDialogFragment,
            // and no dialog type makes the message bold.
            if (dialogType == TYPE_ALERT) {
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dialog_alert_color));
            } else if (dialogType == TYPE_MESSAGE) {
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dialog_message_color));
            } else if (dialogType == TYPE_INFO){
                view.setBackgroundResource(R.drawable.dialog_background);
            }

            final String dialogMessage = arguments.getString(ARG_DIALOG_MESSAGE);
            // With an icon, the drawable sits left of the message and the text is left-aligned;
            // without one, the text is centred.
            if(arguments.containsKey(ARG_ICON)){
                final int iconDrawableRes = arguments.getInt(ARG_ICON);
                messageView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), iconDrawableRes), null, null, null);
                messageView.setGravity(Gravity.LEFT);
            } else {
                messageView.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            final String extraMesage = arguments.getString(ARG_DIALOG_EXTRA_MESSAGE);
            // isEmpty covers both null and "", so either one hides the extra line.
            if (TextUtils.isEmpty(extraMesage)){
                messageExtraView.setVisibility(View.GONE);
            } else {
                messageExtraView.setVisibility(View.VISIBLE);
                messageExtraView.setText(extraMesage);
            }

            if (TextUtils.isEmpty(dialogMessage)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                // Upper-casing uses the device's default locale.
                messageView.setText(dialogMessage.toUpperCase());
            }

            final String positiveButtonText = arguments.getString(ARG_POSITIVE_BTN_TEXT, null);
            positiveButton.setText(positiveButtonText);
            // Only a null text hides a button; an empty string leaves a visible button with no
            // label.
            positiveButton.setVisibility(positiveButtonText == null ? View.GONE : View.VISIBLE);
            if (positiveButtonText != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment addressedFragment = getTargetFragment();
                        dismiss();
                        // The instanceof test is false for a null target, so with no target, or
                        // one that does not implement the listener, the click only dismisses.
                        if (addressedFragment instanceof MessageDialogListener) {
                            ((MessageDialogListener) addressedFragment).onPositiveClicked();
                        }
                    }
                });
            }

            final String negativeButtonText = arguments.getString(ARG_NEGATIVE_BTN_TEXT, null);
            negativeButton.setText(negativeButtonText);
            negativeButton.setVisibility(negativeButtonText == null ? View.GONE : View.VISIBLE);
            if (negativeButtonText != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        Fragment addressedFragment = getTargetFragment();
                        // Same rule as for the positive button: only a target implementing
                        // MessageDialogListener hears the click.
                        if(addressedFragment instanceof MessageDialogListener){
                            ((MessageDialogListener)addressedFragment).onNegativeClicked();
                        }
                    }
                });
            }
        }

        return new AlertDialog.Builder(getActivity()).setView(view).setCancelable(false).create();
    }
}
