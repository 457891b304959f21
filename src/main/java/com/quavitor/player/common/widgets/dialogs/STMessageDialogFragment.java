/*
 * Builds a message dialog from a custom layout: a background chosen by type, an optional icon, a
 * main message, an extra message and up to two buttons. Callers fill a Configurator, turn it into
 * a Bundle with buildArguments and set that as the fragment's arguments. onCreateDialog then reads
 * the same keys back. Each button that is shown dismisses the dialog and then calls an empty hook
 * that subclasses override to react to the choice.
 */
package com.quavitor.player.common.widgets.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.quavitor.player.R;

public class STMessageDialogFragment extends DialogFragment {

    private static final String ARG_DIALOG_TYPE = "ARG_DIALOG_TYPE";
    private static final String ARG_DIALOG_MESSAGE = "ARG_DIALOG_MESSAGE";
    private static final String ARG_DIALOG_EXTRA_MESSAGE = "ARG_DIALOG_EXTRA_MESSAGE";
    private static final String ARG_POSITIVE_BTN_TEXT = "ARG_POSITIVE_BTN_TEXT";
    private static final String ARG_NEGATIVE_BTN_TEXT = "ARG_NEGATIVE_BTN_TEXT";
    private static final String ARG_ICON = "ARG_ICON";

    /**
     * These type values pick the background; any other number, including the 0 read when no type
     * was stored, leaves the layout's own background.
     */
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_INFO = 2;
    public static final int TYPE_ALERT = 3;

    /**
     * Collects dialog options through chained setters; nothing reaches the fragment until
     * buildArguments is called and its result is passed to setArguments.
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
            // Resource ids of 0 or below count as no icon, and onCreateDialog tests for this key's
            // absence to choose between left-aligned and centred text.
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
        // Without arguments the layout is shown as inflated and neither button gets a click
        // listener, so the hooks are never called.
        if(arguments != null) {

            final int dialogType = getArguments().getInt(ARG_DIALOG_TYPE);
            if (dialogType == TYPE_ALERT) {
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dialog_alert_new_color));
            } else if (dialogType == TYPE_MESSAGE) {
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dialog_message_color));
            } else if (dialogType == TYPE_INFO){
                view.setBackgroundResource(R.drawable.dialog_background);
            }

            // Only alert dialogs get a bold message; the current typeface is used as the base so
            // the layout's font family is kept.
            messageView.setTypeface(messageView.getTypeface(), dialogType == TYPE_ALERT ? Typeface.BOLD : Typeface.NORMAL);
            final String dialogMessage = arguments.getString(ARG_DIALOG_MESSAGE);
            if(arguments.containsKey(ARG_ICON)){
                final int iconDrawableRes = arguments.getInt(ARG_ICON);
                // With an icon, the drawable sits left of the message and the text is
                // left-aligned; without one, the text is centred.
                messageView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), iconDrawableRes), null, null, null);
                messageView.setGravity(Gravity.LEFT);
            } else {
                messageView.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            final String extraMesage = arguments.getString(ARG_DIALOG_EXTRA_MESSAGE);
            // TextUtils.isEmpty treats null and "" alike, so an unset extra message simply hides
            // its view.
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
                // toUpperCase with no locale argument uses the device's default locale.
                messageView.setText(dialogMessage.toUpperCase());
            }

            // Only null hides a button; an empty string still shows the button, with no label.
            final String positiveButtonText = arguments.getString(ARG_POSITIVE_BTN_TEXT, null);
            positiveButton.setText(positiveButtonText);
            positiveButton.setVisibility(positiveButtonText == null ? View.GONE : View.VISIBLE);
            if (positiveButtonText != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissal is requested before the hook runs, so anything the hook shows
                        // comes after this dialog has been asked to close.
                        dismiss();
                        onPositiveClicked();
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
                        onNegativeClicked();
                    }
                });
            }
        }

        return new AlertDialog.Builder(getActivity()).setView(view).setCancelable(false).create();
    }

    /**
     * Empty by default; subclasses override these two hooks to act on the button choice.
     */
    protected void onPositiveClicked(){}

    protected void onNegativeClicked(){}

}
