/*
 * Shows long-duration toasts as full-width banners under the action bar, colored for error,
 * success or general info. Each call inflates the message layout, whose root must be an
 * AppCompatTextView or the cast fails.
 */
package com.quavitor.player.utils;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.quavitor.player.R;

public class MessageManager {
    public static void showErrorMessage(AppCompatActivity activity, String message) {
        showMessage(activity, R.color.error_message_color, message);
    }

    public static void showSuccessfulInfoMessage(AppCompatActivity activity, String message) {
        showMessage(activity, R.color.success_info_message_color, message);
    }

    public static void showInfoMessage(AppCompatActivity activity, String message) {
        showMessage(activity, R.color.common_info_message_color, message);
    }

    private static void showMessage(AppCompatActivity activity, @ColorRes int colorId, String message) {
        AppCompatTextView messageTextView = (AppCompatTextView) View.inflate(activity.getBaseContext(), R.layout.message, null);
        messageTextView.setBackgroundColor(ContextCompat.getColor(activity.getBaseContext(), colorId));
        messageTextView.setText(message);

        Toast toast = new Toast(activity.getBaseContext());
        toast.setView(messageTextView);
        ActionBar actionBar = activity.getSupportActionBar();
        // TOP and FILL_HORIZONTAL are separate bits, so adding them is the same as or-ing them.
        // The y offset is the action bar height, or 0 when there is no action bar or it has not
        // been laid out yet.
        toast.setGravity(Gravity.TOP + Gravity.FILL_HORIZONTAL, 0, actionBar != null ? actionBar.getHeight() : 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
