/*
 * Collects the sign-up form fields, a date of birth from a date picker and an optional profile
 * photo, and turns them into a validated SignUpData on request. The chosen photo URI is kept in a
 * PersistentValue so it survives recreation. Each time the view is built the URI is handled again,
 * with read-storage permission requested first when needsPermission reports it. Handling a URI
 * loads a round bitmap in a background loader, while a null URI shows the placeholder.
 * getSignUpData maps validation failures to the matching input field and rethrows them.
 */
package com.quavitor.player.ui.auth;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.InputField;
import com.quavitor.player.common.widgets.dialogs.ChoosePhotoDialogFragment2x;
import com.quavitor.player.common.widgets.dialogs.QuaviTorDatePickerFragment;
import com.quavitor.player.model.SignUpData;
import com.quavitor.player.network.image.RoundUtil;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.utils.AbstractOneShotLoader;
import com.quavitor.player.utils.BitmapUtils2x;
import com.quavitor.player.utils.PermissionsHelper;
import com.quavitor.player.utils.UriHelper;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.bundles.PersistentValue;

import java.io.IOException;
import java.util.Date;

public class SignUpDataFragment extends Fragment
        implements QuaviTorDatePickerFragment.ResultListener,
        ChoosePhotoDialogFragment2x.ResultListener {

    private static final String TAG = SignUpDataFragment.class.getName();

    /**
     * Photo URI saved under "KEY_SELECTED_PHOTO_URI", where null means no photo is chosen. It is
     * created in onViewCreated, so it can only be used once the view exists.
     */
    private PersistentValue<Uri> selectedPhotoUri;
    @Nullable
    private PermissionsHelper externalStoragePermissionHandler;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up_data, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.date_of_birth_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with the current time and the date already in the field; the
                // choice returns through onDateSelected.
                QuaviTorDatePickerFragment.newInstance(new Date(), ViewUtils.getDate(v, R.id.date_of_birth_field)).show(getChildFragmentManager(), null);
            }
        });

        view.findViewById(R.id.user_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitchHelper.showDialogFragment(SignUpDataFragment.this, new ChoosePhotoDialogFragment2x());
            }
        });

        selectedPhotoUri = new PersistentValue<>(savedInstanceState, "KEY_SELECTED_PHOTO_URI", null, Uri.class);
        // After recreation this reloads the previously chosen photo; on a fresh start the value is
        // null and the placeholder is shown.
        requestPermissionAndHandleImageUri(selectedPhotoUri.get());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the photo URI into the bundle that the PersistentValue constructor in
        // onViewCreated reads back.
        selectedPhotoUri.save(outState);
    }

    private void setUserPhoto(Bitmap userPhoto) {
        ImageView photo = getView().findViewById(R.id.user_photo);
        if (userPhoto != null) {
            photo.setImageBitmap(userPhoto);
        } else {
            // A null bitmap shows the placeholder image instead.
            photo.setImageResource(R.drawable.sing_up_photo_placeholder);
        }
    }

    public SignUpData getSignUpData() throws SignUpData.DataValidationException {

        // The SignUpData constructor does the validation; the keyboard is hidden and old field
        // errors are cleared before it runs.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        InputField.hideErrors(getView());
        SignUpData result;
        try {
            result = new SignUpData(
                    ViewUtils.getString(getView(), R.id.username_field),
                    ViewUtils.getString(getView(), R.id.password_field),
                    ViewUtils.getString(getView(), R.id.email_field),
                    ViewUtils.getString(getView(), R.id.first_name_field),
                    ViewUtils.getString(getView(), R.id.last_name_field),
                    ViewUtils.getString(getView(), R.id.phone_number_field),
                    ViewUtils.getDate(getView(), R.id.date_of_birth_field),
                    selectedPhotoUri.get());
        } catch (SignUpData.DataValidationException e) {
            // Each validation message id selects the field that shows it, e.g. a password-length
            // error marks the password field; any unlisted id goes to the general exception
            // handler.
            switch (e.errorMessageResID) {
                case R.string.password_length_error:
                case R.string.txtEnterPassword:
                    InputField.displayError(getView(), R.id.password_field, e.errorMessageResID);
                    break;

                case R.string.txtEnterUserName:
                case R.string.username_length_error:
                case R.string.username_wrong_characters_error:
                    InputField.displayError(getView(), R.id.username_field, e.errorMessageResID);
                    break;

                case R.string.txtEnterValidEmail:
                    InputField.displayError(getView(), R.id.email_field, e.errorMessageResID);
                    break;

                default:
                    ExceptionsHandler.handleUserAwareExceptionNew(getContext(), e);
                    break;
            }
            // Rethrown after the error is displayed, so the caller also learns that validation
            // failed.
            throw e;
        }
        return result;
    }

    public void cleanUp() {
        // Passing null clears the stored URI, destroys the photo loader and restores the
        // placeholder.
        handleImageUri(null);
        InputField.clear(getView());
    }

    @Override
    public void onDateSelected(Date date) {
        ViewUtils.setDate(getView(), R.id.date_of_birth_field, date);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When no permission request has been made, the result is handled only by super.
        if (externalStoragePermissionHandler != null) {
            externalStoragePermissionHandler.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void handleImageUri(final Uri fileUri) {
        // The URI is stored before loading starts, so saved state keeps it even if the bitmap is
        // not ready yet.
        selectedPhotoUri.set(fileUri);

        if (fileUri != null) {
            // Restarting loader id 0 lets a newly chosen photo replace any load still in progress.
            getLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<Object>() {
                @Override
                public Loader<Object> onCreateLoader(int id, Bundle args) {
                    return new RoundPhotoLoader(getContext(), fileUri);
                }

                @Override
                public void onLoadFinished(Loader loader, Object result) {
                    // Destroying the loader once it delivers keeps this result from being
                    // delivered again; after recreation the photo is rebuilt from the saved URI
                    // instead.
                    getLoaderManager().destroyLoader(loader.getId());
                    // The result is either the rounded Bitmap or the IOException returned by the
                    // loader; it is cast to Bitmap only when the handler reports it did not treat
                    // it as an exception.
                    if (!ExceptionsHandler.handleUserAwareException(getContext(), result, "Can't prepare photo: ")) {
                        setUserPhoto((Bitmap) result);
                    }
                }

                @Override
                public void onLoaderReset(Loader loader) {

                }
            });
        } else {
            getLoaderManager().destroyLoader(0);
            setUserPhoto(null);
        }
    }

    /**
     * Reads the image with its orientation taken into account and rounds it using the someGray
     * colour resource. On IOException it logs and returns the exception itself as the result
     * instead of throwing.
     */
    private static class RoundPhotoLoader extends AbstractOneShotLoader<Object> {

        private static final String TAG = RoundPhotoLoader.class.getName();
        private final Uri sourceImageUri;

        RoundPhotoLoader(Context context, Uri imageUri) {
            super(context);
            this.sourceImageUri = imageUri;
        }

        @Override
        public Object loadInBackground() {
            try {
                return RoundUtil.transformToRoundedBitmap(BitmapUtils2x.getBitmapConsiderOrientation(getContext(),
                        sourceImageUri),
                        ResourcesCompat.getColor(getContext().getResources(), R.color.someGray, null));
            } catch (IOException e) {
                Log.e(TAG, "Exception while preparing photo", e);
                return e;
            }
        }
    }

    private void requestPermissionAndHandleImageUri(final Uri imageURI) {
        // Permission is requested only for a non-null URI that needsPermission accepts; any other
        // URI, null included, goes straight to handleImageUri.
        if (imageURI != null && needsPermission(imageURI)) {
            externalStoragePermissionHandler = new PermissionsHelper(this, new PermissionsHelper.PermissionHandler() {
                @Override
                public void onPermissionGranted(String[] permission) {
                    handleImageUri(imageURI);
                }

                @Override
                public void onPermissionDenied(String[] permission) {
                    Log.e(TAG, "Wasn't able to get external storage read permission to process results of the selected photo");
                    Toast.makeText(getContext(), "Need external storage READ permission to read this file", Toast.LENGTH_LONG).show();
                    // Dropping the handler stops later permission results from being forwarded;
                    // the stored URI stays as it was and no photo is loaded.
                    externalStoragePermissionHandler = null;
                }
            }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            externalStoragePermissionHandler.handlePermission();
        } else {
            handleImageUri(imageURI);
        }
    }

    private boolean needsPermission(Uri imageURI) {
        return UriHelper.isFileURI(imageURI) && UriHelper.isContentUri(imageURI);
    }
}
