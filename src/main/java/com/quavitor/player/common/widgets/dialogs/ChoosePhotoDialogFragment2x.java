/*
 * Runs a pick-or-capture flow followed by a crop for one image, and hands the resulting Uri to a
 * listener. Tapping gallery or camera starts an external activity, and onActivityResult passes
 * that result into requestPermissionAndCropImage. That method may first ask for storage read
 * permission, then cropImage launches a crop activity that writes to croppedPhotoURI. The crop
 * result, or the uncropped Uri when cropping cannot start, goes to handleImageUri and closes the
 * dialog. The dialog has to stay attached across these activity and permission round trips, so
 * taps do not dismiss it.
 */
package com.quavitor.player.common.widgets.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.quavitor.player.R;
import com.quavitor.player.ui.auth.SignUpFragment2x;
import com.quavitor.player.utils.FilesCache;
import com.quavitor.player.utils.IntentsHelper;
import com.quavitor.player.utils.PermissionsHelper;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.ProxyFileProvider;
import com.quavitor.player.utils.UriHelper;
import com.quavitor.player.utils.log.Log;

public class ChoosePhotoDialogFragment2x extends DialogFragment {

    private static final String TAG = ChoosePhotoDialogFragment2x.class.getName();

    /**
     * Request codes are 0, 1 and 2, so onActivityResult can tell the camera, crop and gallery
     * results apart.
     */
    private static final int ACTIVITY_REQUEST_CAMERA = 0;
    private static final int ACTIVITY_REQUEST_CROP = ACTIVITY_REQUEST_CAMERA + 1;
    private static final int ACTIVITY_REQUEST_GALLERY = ACTIVITY_REQUEST_CROP + 1;

    private Uri photoURI;
    private Uri croppedPhotoURI;
    private ResultListener resultListener;
    private PermissionsHelper externalStoragePermissionHandler;

    public interface ResultListener {
        void handleImageUri(Uri uri);
    }


    public ChoosePhotoDialogFragment2x() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both Uris come from fixed names, so the camera and crop targets are the same on every
        // run.
        photoURI = FilesCache.getFileURI(context, "photo_picker.jpg");
        croppedPhotoURI = FilesCache.getFileURI(context, "photo_picker_cropped.jpg");

        // The parent fragment or the host context should implement ResultListener
        if (getParentFragment() instanceof ResultListener) {
            resultListener = (ResultListener) getParentFragment();
        } else if (context instanceof ResultListener) {
            resultListener = (ResultListener) context;
        }
        // Failing here is needed because the later result paths call resultListener without a null
        // check.
        if (resultListener == null) {
            throw new IllegalStateException("Can't find listener to pass result");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(R.array.photo_chooser_items, null);

        final AlertDialog dialog = builder.create();
        // Setting the list's click listener after create() bypasses AlertDialog's own item
        // handling, which would dismiss the dialog on tap. The fragment must outlive the tap to
        // receive onActivityResult and the permission callback.
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // First item is the gallery, the other one is the camera
                if (position == 0) {
                    startActivityForResult(IntentsHelper.createPickFromGalleryIntent(),
                            ACTIVITY_REQUEST_GALLERY);
                } else {
                    // Request runtime permission
                    PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
                        // The camera is started only after CAMERA permission is granted. It is
                        // told to write its picture to photoURI, so its result Intent is not read.
                        @Override
                        public void onSuccess() {
                            // User granted camera access
                            startActivityForResult(
                                    IntentsHelper.createCameraIntent(getContext(), photoURI),
                                    ACTIVITY_REQUEST_CAMERA);
                        }
                    }, Manifest.permission.CAMERA);
                }
            }
        });

        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery pick leaves the chooser open for another try, while a
        // cancelled crop closes it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_REQUEST_CAMERA:
                    requestPermissionAndCropImage(photoURI);
                    break;
                case ACTIVITY_REQUEST_GALLERY:
                    // The gallery result carries the picked Uri in its Intent, whereas the camera
                    // result is read from photoURI.
                    requestPermissionAndCropImage(data.getData());
                    break;
                case ACTIVITY_REQUEST_CROP:
                    // Incoming is already cropped
                    resultListener.handleImageUri(croppedPhotoURI);
                    dismiss();
                    break;
            }
        } else if (requestCode == ACTIVITY_REQUEST_CROP) {
            dismiss();
        }
    }

    private void requestPermissionAndCropImage(final Uri imageUri) {
        // Storage permission is requested only when both UriHelper checks accept the Uri;
        // otherwise cropping starts at once.
        if (needsPermission(imageUri)) {
            // The helper is kept in a field because onRequestPermissionsResult must forward the
            // system's answer to it. It is cleared on denial, so later results are not forwarded.
            externalStoragePermissionHandler = new PermissionsHelper(this, new PermissionsHelper.PermissionHandler() {
                @Override
                public void onPermissionGranted(String[] permissions) {
                    cropImage(imageUri);
                }

                @Override
                public void onPermissionDenied(String[] permissions) {
                    Log.e(TAG, "Wasn't able to get external storage" +
                            " read permission to process results of external crop app");
                    Toast.makeText(getContext(),
                            "Need external storage READ permission to read this file",
                            Toast.LENGTH_LONG).show();
                    externalStoragePermissionHandler = null;
                }
            }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            externalStoragePermissionHandler.handlePermission();
        } else {
            cropImage(imageUri);
        }
    }

    private boolean needsPermission(Uri imageUri) {
        return UriHelper.isFileURI(imageUri) && UriHelper.isContentUri(imageUri);
    }

    private void cropImage(Uri imageUri) {
        // Sources other than the camera file are wrapped by ProxyFileProvider before going to the
        // crop app; the camera file is passed unchanged.
        if (!imageUri.equals(photoURI)) {
            imageUri = ProxyFileProvider.createProxyUri(getContext(), imageUri);
        }

        Log.d(TAG, "Requesting crop, source: " + imageUri + ", target: " + croppedPhotoURI);

        // The crop writes to croppedPhotoURI and asks for a 500 by 500 size.
        Intent cropIntent = IntentsHelper.createCropIntent(getContext(), imageUri, croppedPhotoURI, 500, 500);
        try {
            startActivityForResult(cropIntent, ACTIVITY_REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            Log.e(SignUpFragment2x.class.getName(), "No applications to crop image!");
            resultListener.handleImageUri(imageUri);
            dismiss();
        } catch (RuntimeException e) {
            Log.e(TAG, "Runtime exception while cropping: ", e);
            resultListener.handleImageUri(imageUri);
            dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (externalStoragePermissionHandler != null) {
            externalStoragePermissionHandler.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }
}
