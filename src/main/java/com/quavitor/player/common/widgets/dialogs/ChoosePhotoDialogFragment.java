/*
 * Shows a two-item chooser for a photo source and reports the tap to a listener found when the
 * fragment attaches. onAttach takes the host activity as the listener if it implements
 * ResultListener, and otherwise the parent fragment. onCreateDialog builds the list and routes
 * taps to that listener. The item array shown depends on whether storage write permission is
 * granted, but tap handling is the same for both arrays.
 */
package com.quavitor.player.common.widgets.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.quavitor.player.R;

/**
 * Choose photo dialog fragment source chooser
 */
public class ChoosePhotoDialogFragment extends DialogFragment {

    private ResultListener resultListener;

    public interface ResultListener {
        void onCameraSelected();
        void onGallerySelected();
    }

    public ChoosePhotoDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity takes precedence over the parent fragment; if neither implements
        // ResultListener, the field stays null and taps are ignored.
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
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Tap index 0 means gallery in both item arrays chosen below, so both arrays must list
        // gallery first; any other index means camera.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // First item is the gallery, the other one is the camera
                if (i == 0) {
                    if (resultListener != null) {
                        resultListener.onGallerySelected();
                    }
                }
                else {
                    if (resultListener != null) {
                        resultListener.onCameraSelected();
                    }
                }
            }
        };

        // Runtime permissions exist only from API 23 (M); below it the permission is granted at
        // install, so the normal array is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermissionStatus = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermissionStatus != PackageManager.PERMISSION_GRANTED) {
                builder.setItems(R.array.photo_chooser_items_storage_denied,
                        onClickListener);
            }
            else {
                builder.setItems(R.array.photo_chooser_items, onClickListener);
            }
        }
        else {
            builder.setItems(R.array.photo_chooser_items, onClickListener);
        }

        return builder.create();
    }

}
