/*
 * Shows one child account, chosen by the userId argument, in an editable form and sends changes to
 * the server. onViewCreated binds the views and restarts two cursor loaders, one for the user row
 * and one for the settings row, which fill the form. Save, delete and photo upload go through
 * getAPICallManager with their own request ids. Results return through onAPICallSucceeded and
 * onAPICallFailed, which stop indicators and refresh the menu. The photo path is: storage
 * permission, a chooser dialog, then gallery or camera, an optional crop, PrepareProfileImageTask
 * producing a File, and finally the upload. currentUserName, read from the loaded row, identifies
 * the child in every API request.
 */
package com.quavitor.player.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.ChoosePhotoDialogFragment;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.User;
import com.quavitor.player.network.api.requests.DeleteChildAccountRequest;
import com.quavitor.player.network.api.requests.UpdateChildProfileRequest;
import com.quavitor.player.network.api.requests.UploadUserProfileImageRequest;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.obj.ChildProfile;
import com.quavitor.player.obj.UserSettings;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.ChangeChildUserPasswordFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.BitmapUtils;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.PrepareProfileImageTask;
import com.quavitor.player.utils.log.Log;

import java.io.File;

/**
 * Shows details of the child account and allows updating them.
 */
public class ChildProfileFragment extends STAPIFragment  implements ChoosePhotoDialogFragment.ResultListener {

    /**
     * Tag for the warning logged when no crop activity exists.
     */
    private static final String TAG = ChildProfileFragment.class.getName();

    /**
     * An argument for this fragment is a userId of the child.
     */
    private static final String ARG_USER_ID = "ARG_USER_ID";

    /**
     * Activity result codes; they share values with the loader ids and API request ids but live in
     * separate namespaces, so they never collide.
     */
    private static final int ACTIVITY_REQUEST_GALLERY = 1;
    private static final int ACTIVITY_REQUEST_CAMERA = 2;
    private static final int ACTIVITY_REQUEST_CROP = 3;

    /**
     * Loader ids, dispatched on in the shared callback below.
     */
    private static final int LOADER_LOAD_CHILD_PROFILE_DETAILS = 1;
    private static final int LOADER_LOAD_CHILD_PROFILE_SETTINGS = 2;

    /**
     * API request ids, matched in onPrepareOptionsMenu, onAPICallSucceeded and onAPICallFailed.
     */
    private static final int REQUEST_SAVE_PROFILE_CHANGES = 1;
    private static final int REQUEST_DELETE_CHILD_ACCOUNT = 2;
    private static final int REQUEST_UPLOAD_IMAGE = 3;

    private TextView firstNameField;

    private TextView lastNameField;

    private TextView userNameField;

    private TextView emailField;

    private RadioGroup gender;

    private CompoundButton privateProfileSwitcher;

    private ImageView profileImageView;

    private ProgressBar photoProgress;

    /**
     * Id of the child to be displayed.
     */
    private long userId;

    /**
     * Bundle key under which currentUserName survives recreation.
     */
    private static final String KEY_USER_NAME = "KEY_USER_NAME";

    /**
     * Null until the details loader delivers a row, unless restored from saved state; it is passed
     * to every API request and shown in the delete confirmation.
     */
    private String currentUserName;

    /**
     * One callbacks object serves both loaders and branches on the loader id in each method.
     */
    private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries only the listed columns of the users row whose SYSTEM_ID equals userId.
            if (id == LOADER_LOAD_CHILD_PROFILE_DETAILS) {
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class),
                        new String[]{
                                "SYSTEM_ID",
                                "FIRST_NAME",
                                "LAST_NAME",
                                "USER_NAME",
                                "EMAIL",
                                "DATE_OF_BIRTH",
                                "GENDER",
                                "AVATAR"
                        },
                        "SYSTEM_ID = ? ", new String[]{String.valueOf(userId)}, null);
            }

            if (id == LOADER_LOAD_CHILD_PROFILE_SETTINGS) {
                // A null projection returns all settings columns, including IS_PUBLIC_PROFILE,
                // which is looked up by name below.
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.SettingsTable.class),
                        null,
                        "USER_ID = ? ",
                        new String[]{String.valueOf(userId)},
                        null);
            }

            // Any other id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

            if (loader.getId() == LOADER_LOAD_CHILD_PROFILE_DETAILS) {

                // When no row matches, moveToFirst is false and the form keeps its current
                // contents.
                if (cursor.moveToFirst()) {

                    String firstName = cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
                    firstNameField.setText(firstName);

                    String lastName = cursor.getString(cursor.getColumnIndex("LAST_NAME"));
                    lastNameField.setText(lastName);

                    currentUserName = cursor.getString(cursor.getColumnIndex("USER_NAME"));
                    userNameField.setText(currentUserName);

                    String gender_db_value = cursor.getString(cursor.getColumnIndex("GENDER"));

                    int buttonId = R.id.radio_male;
                    //Set current gender value.
                    if (!"M".equals(gender_db_value)) {
                        buttonId = R.id.radio_female;
                    }
                    gender.check(buttonId);

                    String email = cursor.getString(cursor.getColumnIndex("EMAIL"));
                    emailField.setText(email);

                    String avatarPath = cursor.getString(cursor.getColumnIndex("AVATAR"));
                    // Loads the avatar into the image view, passing photoProgress along with it.
                    STImageDownloader.getInstance(getActivity()).loadImageByPath(avatarPath, profileImageView, photoProgress);

                }

            } else if (loader.getId() == LOADER_LOAD_CHILD_PROFILE_SETTINGS) {
                if (cursor.moveToFirst()) {

                    // The settings store a public flag, but the switch shows private, so 1 leaves
                    // the switch off; saveProfile inverts it back.
                    boolean isPublicProfile = cursor.getInt(cursor.getColumnIndex("IS_PUBLIC_PROFILE")) == 1;
                    privateProfileSwitcher.setChecked(!isPublicProfile);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * @param userId Id of the child.
     * @return Fragment's arguments.
     */
    public static Bundle createArguments(long userId) {
        Bundle result = new Bundle();
        result.putLong(ARG_USER_ID, userId);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, for example from createArguments; getLong gives 0 if the key is
        // missing.
        userId = getArguments().getLong(ARG_USER_ID);

        // The restored name covers the time before the details loader fills it again.
        if (savedInstanceState != null) {
            currentUserName = savedInstanceState.getString(KEY_USER_NAME);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.child_profile_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem saveProfile = menu.findItem(R.id.menu_save_profile);
        // Save stays disabled while a save or delete request runs; both callers invalidate the
        // menu so this runs again.
        if (getAPICallManager().isRequestRunning(REQUEST_SAVE_PROFILE_CHANGES) || getAPICallManager().isRequestRunning(REQUEST_DELETE_CHILD_ACCOUNT)) {
            saveProfile.setEnabled(false);
        } else {
            saveProfile.setEnabled(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Keep the user name across recreation.
        outState.putString(KEY_USER_NAME, currentUserName);
        super.onSaveInstanceState(outState);
    }

    private void loadChildPRofile() {
        // restartLoader rather than initLoader, so each new view queries again instead of reusing
        // old results.
        getLoaderManager().restartLoader(LOADER_LOAD_CHILD_PROFILE_DETAILS, null, callback);
        getLoaderManager().restartLoader(LOADER_LOAD_CHILD_PROFILE_SETTINGS, null, callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save_profile) {

            // && stops at the first failure, so only one error shows and the email is checked only
            // when the username is present.
            if (isValidUserNAme() && checkEmail()) {
                saveProfile();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isValidUserNAme() {
        if (TextUtils.isEmpty(userNameField.getText())) {
            showError(R.string.username_error);
            return false;
        }
        return true;
    }

    private boolean checkEmail() {
        String email = emailField.getText().toString();

        // An empty email, or one not matching the platform EMAIL_ADDRESS pattern, is rejected.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(R.string.email_error);
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_child_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstNameField = (TextView) view.findViewById(R.id.first_name_field);
        lastNameField = (TextView) view.findViewById(R.id.last_name_field);
        userNameField = (TextView) view.findViewById(R.id.username_field);
        emailField = (TextView) view.findViewById(R.id.email_field);
        gender = (RadioGroup) view.findViewById(R.id.gender);
        profileImageView = (ImageView) view.findViewById(R.id.user_photo);

        // Asks for storage permission, but both outcomes open the same chooser, so the dialog
        // shows even if permission is denied.
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
                    @Override
                    public void onSuccess() {
                        FragmentManager fm = getChildFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.add(new ChoosePhotoDialogFragment(), null);
                        // commitAllowingStateLoss keeps a late permission callback, arriving after
                        // state was saved, from throwing IllegalStateException.
                        transaction.commitAllowingStateLoss();
                    }

                    @Override
                    public void onFailure(FragmentActivity activity) {
                        FragmentManager fm = getChildFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.add(new ChoosePhotoDialogFragment(), null);
                        transaction.commitAllowingStateLoss();
                    }

                    @Override
                    public void onFailure() {
                        // The no-argument failure goes to the activity variant, which opens the
                        // chooser too.
                        this.onFailure(ChildProfileFragment.this.getActivity());
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
        photoProgress = (ProgressBar) view.findViewById(R.id.photo_progress_view);

        view.findViewById(R.id.change_password_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
        view.findViewById(R.id.delete_account_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown in the child fragment manager so the dialog can reach this fragment
                // through getParentFragment.
                DeleteChildAccountConfirmationDialogFragment dialogFragment = new DeleteChildAccountConfirmationDialogFragment();
                dialogFragment.setArguments(new STMessageDialogFragment.Configurator(1)
                        .setMessage(getString(R.string.delete_child_account_confirmation_message, currentUserName))
                        .setPositiveButtonText(getString(R.string.yes_btn))
                        .setNegativeButtonText(getString(R.string.no_btn))
                        .buildArguments());
                dialogFragment.show(getChildFragmentManager(), null);
            }
        });

        privateProfileSwitcher = (CompoundButton) view.findViewById(R.id.private_profile_switcher);

        loadChildPRofile();
    }

    private void deleteAccount() {
        startLoadingIndicator();
        // The child is identified by currentUserName, not userId.
        getAPICallManager().callAPIRequest(REQUEST_DELETE_CHILD_ACCOUNT,
                DeleteChildAccountRequest.class,
                DeleteChildAccountRequest.createArguments(currentUserName));
        // Makes onPrepareOptionsMenu disable save while the delete runs.
        getActivity().invalidateOptionsMenu();
    }

    private void changePassword() {
        new FragmentContainerActivity.Builder(getActivity(), ChangeChildUserPasswordFragment.class)
                .setFragmentArguments(ChangeChildUserPasswordFragment.createArguments(currentUserName))
                .setActivityTitle(getString(R.string.change_password_title))
                .startActivity();
    }

    private void saveProfile() {
        startLoadingIndicator();

        // Builds the full profile from the form as it is now; a null text becomes a null field
        // rather than an empty string.
        ChildProfile profile = new ChildProfile();

        User user = new User();
        user.setId(userId);
        user.setUserName(userNameField.getText() != null ? userNameField.getText().toString() : null);
        // Anything other than the female button, including no selection, is sent as "M".
        user.setGender(gender.getCheckedRadioButtonId() == R.id.radio_female ? "F" : "M");
        user.setFirstName(firstNameField.getText() != null ? firstNameField.getText().toString() : null);
        user.setLastName(lastNameField.getText() != null ? lastNameField.getText().toString() : null);
        user.setEmail(emailField.getText() != null ? emailField.getText().toString() : null);
        profile.setUser(user);

        UserSettings settings = new UserSettings();
        // Inverts the switch back to the public flag stored in settings.
        settings.setPublicProfile(!privateProfileSwitcher.isChecked());
        profile.setUserSettings(settings);

        getAPICallManager().callAPIRequest(REQUEST_SAVE_PROFILE_CHANGES,
                UpdateChildProfileRequest.class,
                UpdateChildProfileRequest.createArguments(currentUserName, profile));
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Start gallery intent for choosing photo.
     */
    private void chooseFromGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ACTIVITY_REQUEST_GALLERY);
    }

    /**
     * Start camera intent for making photo.
     */
    private void takePhoto() {
        // Only onSuccess is overridden, so the camera starts only after CAMERA permission is
        // granted.
        PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
            @Override
            public void onSuccess() {
                startActivityForResult(BitmapUtils.createCameraIntent(), ACTIVITY_REQUEST_CAMERA);
            }
        }, Manifest.permission.CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results are handled the same way: both go to the crop step.
        switch (requestCode) {
            case ACTIVITY_REQUEST_CAMERA:
            case ACTIVITY_REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {

                    Uri originalImageUri = data.getData();
                    // A result with no Uri is treated as a camera thumbnail under the "data"
                    // extra; it is inserted into MediaStore to get a Uri the crop intent can take.
                    if (originalImageUri == null) {
                        Bitmap thumbnailBitmap = (Bitmap) data.getExtras().get("data");
                        originalImageUri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), thumbnailBitmap, "Title", null));
                    }

                    Intent cropIntent = BitmapUtils.createCropIntent(originalImageUri);

                    // If no activity can crop, the uncropped image is uploaded straight away.
                    try {
                        startActivityForResult(cropIntent, ACTIVITY_REQUEST_CROP);
                    } catch (ActivityNotFoundException anfe) {
                        //if we have no options to crop image we just upload normal photo
                        uploadImageFromGallery(originalImageUri);
                        Log.w(TAG, "No applications to crop image!");
                    }
                }
                break;
            case ACTIVITY_REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        try {
                            Uri dataUri = data.getData();
                            // The crop result gives either a Uri to decode or an inline bitmap
                            // under the "data" extra.
                            Bitmap bitmap = dataUri == null ? (Bitmap) data.getExtras().getParcelable("data") : MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), dataUri);
                            uploadCroppedImage(bitmap);
                        } catch (Exception e) {
                            // Any decoding failure is only logged, and nothing is uploaded.
                            Crashlytics.logException(e);
                        }
                    }
                }
                break;
        }
    }

    private void uploadImageFromGallery(Uri originalImageUri) {
        // The image is prepared into a File off the UI thread; onPostExecute hands it to
        // uploadImage on the main thread.
        new PrepareProfileImageTask(getActivity(), originalImageUri) {
            @Override
            protected void onPostExecute(File result) {
                uploadImage(result);
            }
        }.execute();
    }

    private void uploadCroppedImage(Bitmap bitmap) {
        // Same as the gallery path, but it starts from the cropped bitmap.
        new PrepareProfileImageTask(getActivity(), bitmap) {
            @Override
            protected void onPostExecute(File result) {
                uploadImage(result);
            }
        }.execute();
    }

    private void uploadImage(File file) {
        // A null file means preparation produced nothing, and the upload is skipped without any
        // message.
        if (file == null) {
            return;
        }

        // Clears the photo and shows progress until the upload result reloads the image or hides
        // the progress bar.
        this.profileImageView.setImageDrawable(null);
        photoProgress.setVisibility(View.VISIBLE);
        getAPICallManager().callAPIRequest(REQUEST_UPLOAD_IMAGE, UploadUserProfileImageRequest.class, UploadUserProfileImageRequest.createArguments(currentUserName, file.getPath()));
    }

    @Override
    public void onAPICallSucceeded(int requestId, Bundle resultData, Bundle originalRequestData) {
        if (requestId == REQUEST_SAVE_PROFILE_CHANGES) {
            stopLoadingIndicator();
            // Re-enables save now that the request has finished.
            showMessage(R.string.profile_successfully_updated);
            getActivity().invalidateOptionsMenu();
        } else if (requestId == REQUEST_DELETE_CHILD_ACCOUNT) {
            stopLoadingIndicator();
            showMessage(R.string.profile_successfully_deleted);
            // After a delete there is nothing left to show, so the host activity is closed.
            getActivity().finish();
        } else if (requestId == REQUEST_UPLOAD_IMAGE) {
            // The RESULT_NEW_IMAGE_ID string is used directly as the image path to load.
            String imagePath = resultData.getString("RESULT_NEW_IMAGE_ID");
            STImageDownloader.getInstance(getActivity()).loadImageByPath(imagePath, profileImageView, photoProgress);
        }
    }

    @Override
    public void onAPICallFailed(int requestId, String error, Bundle originalRequestData) {
        // Save and delete failures share handling: stop the indicator, show the server error, and
        // re-enable save.
        if (requestId == REQUEST_SAVE_PROFILE_CHANGES || requestId == REQUEST_DELETE_CHILD_ACCOUNT) {
            stopLoadingIndicator();
            showError(error);
            getActivity().invalidateOptionsMenu();
        } else if (requestId == REQUEST_UPLOAD_IMAGE) {
            // An upload failure only hides the progress bar; the photo cleared in uploadImage
            // stays empty.
            photoProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGallerySelected() {
        chooseFromGallery();
    }

    @Override
    public void onCameraSelected() {
        takePhoto();
    }


    /**
     * Public static so the framework can recreate it; it reaches its owner through
     * getParentFragment, not a stored constructor argument.
     */
    public static class DeleteChildAccountConfirmationDialogFragment extends STMessageDialogFragment {

        private ChildProfileFragment childProfileFragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The cast holds only because the dialog is shown in ChildProfileFragment's child
            // fragment manager.
            childProfileFragment = (ChildProfileFragment) getParentFragment();
        }

        @Override
        protected void onPositiveClicked() {
            childProfileFragment.deleteAccount();
        }

        @Override
        protected void onNegativeClicked() {
            // Declining only closes the dialog; the parent is never called.
            dismiss();
        }
    }
}
