/*
 * Shows the signed-in player's profile and, when opened in edit mode, lets the user change it,
 * upload a new photo and save. Each time the view is created a profile request goes to the server;
 * when it finishes, successfully or not, a cursor loader rereads the stored profile row for the
 * current user id and fills the form. Saving validates the username, builds a PlayerProfile from
 * the form and the height field kept in inches, sends it, and refetches the profile on success. A
 * photo comes from the gallery or camera, goes through an external crop activity when one exists,
 * and is then written to a file and uploaded. The save menu item stays disabled while either
 * profile request is running, and the menu is invalidated whenever a request starts or ends.
 */
package com.quavitor.player.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.quavitor.player.App;
import com.quavitor.player.AppDataLoadManager;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.R;
import com.quavitor.player.common.adapters.PositionTypeAdapter;
import com.quavitor.player.common.widgets.QuaviTorNumericEditText;
import com.quavitor.player.common.widgets.dialogs.ChoosePhotoDialogFragment;
import com.quavitor.player.common.widgets.dialogs.HeightPickerDialogFragment;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.User;
import com.quavitor.player.network.api.requests.GetPlayerProfileRequest;
import com.quavitor.player.network.api.requests.UpdatePlayerProfileRequest;
import com.quavitor.player.network.api.requests.UploadUserProfileImageRequest;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.obj.GearType;
import com.quavitor.player.obj.PlayerBiometrics;
import com.quavitor.player.obj.PlayerGear;
import com.quavitor.player.obj.PlayerProfile;
import com.quavitor.player.obj.PositionType;
import com.quavitor.player.ui.IntercomHelper;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.auth.GearTypeAdapter;
import com.quavitor.player.utils.BitmapUtils;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.PrepareProfileImageTask;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.log.Log;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * This fragment is used as the main viewer/editor of user profile.
 *
 */
public class ProfileFragment extends STAPIFragment
        implements HeightPickerDialogFragment.ResultListener, ChoosePhotoDialogFragment.ResultListener {
    /**
     * Also used as the log tag when no crop activity can be found.
     */
    public static final String TAG = ProfileFragment.class.getName();

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String ARG_IS_EDIT_MODE = "ARG_IS_EDIT_MODE";

    /**
     * Loader id for the profile cursor; it shares the value 1 with REQUEST_GET_PLAYER_PROFILE and
     * ACTIVITY_REQUEST_CAMERA, but loader ids, API request ids and activity request codes are
     * matched in separate places, so the values do not clash.
     */
    private static int LOADER_PLAYER_PROFILE = 1;

    /**
     * Ids passed to the API call manager and matched in onAPICallSucceeded, onAPICallFailed and
     * onPrepareOptionsMenu.
     */
    private static final int REQUEST_GET_PLAYER_PROFILE = 1;
    private static final int REQUEST_UPLOAD_IMAGE = 2;
    private static final int REQUEST_UPDATE_PLAYER_PROFILE = 3;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; camera and gallery
     * results are handled by the same branch.
     */
    private static final int ACTIVITY_REQUEST_CAMERA = 1;
    private static final int ACTIVITY_REQUEST_GALLERY = 2;
    private static final int ACTIVITY_REQUEST_CROP = 3;

    /**
     * Shared by all instances and filled once in the static block below; it matches the two
     * broadcasts sent when the app-wide initial data load finishes or fails.
     */
    private static final IntentFilter INTENT_FILTER_INITIAL_DATA_LOADING;

    static {
        INTENT_FILTER_INITIAL_DATA_LOADING = new IntentFilter();
        INTENT_FILTER_INITIAL_DATA_LOADING.addAction("ACTION_INITIAL_DATA_LOADED");
        INTENT_FILTER_INITIAL_DATA_LOADING.addAction("ACTION_INITIAL_DATA_LOADING_ERROR");
    }

    // ===========================================================
    // Fields
    // ===========================================================

    private ImageView userProfileImageView;
    /**
     * Shown while the avatar is downloading or a new photo is uploading; hidden again when an
     * upload fails.
     */
    private ProgressBar photoProgress;
    private TextView userNameField;
    private TextView fullNameField;
    private TextView emailField;
    private EditText zipField;
    private EditText phoneNumberField;
    private RadioGroup gender;
    private QuaviTorNumericEditText jerseyNoField;
    private QuaviTorNumericEditText weightField;
    private TextView heightField;
    private Spinner ballTypeField;
    private Spinner shoesTypeField;
    private Spinner playerPositionField;

    /**
     * The three spinner adapters are kept so onLoadFinished can turn a stored key or brand into a
     * spinner position.
     */
    private PositionTypeAdapter positionAdapter;
    private GearTypeAdapter ballTypeAdapter;
    private GearTypeAdapter shoeTypeAdapter;

    /**
     * Player height in total inches. It is set from the database row or from the height picker,
     * and it is what gets saved, not the text shown in heightField.
     */
    private int height;
    
    /**
     * Read from the arguments in onCreate and false when no arguments were given; it decides
     * whether the options menu with the save item exists.
     */
    private boolean isEditMode;

    /**
     * Creates argument for the fragment initialization.
     *
     * @param isEditMode True if editing, false if viewing mode only.
     */
    public static Bundle createArguments(boolean isEditMode) {
        // The bundle is sized for its single entry, the edit-mode flag read back in onCreate.
        Bundle bundle = new Bundle(1);
        bundle.putBoolean(ARG_IS_EDIT_MODE, isEditMode);
        return bundle;
    }

    // ===========================================================
    // API call results
    // ===========================================================    	

    @Override
    public void onAPICallSucceeded(int requestId, Bundle result, Bundle params) {
        // After a fetch, the form is filled from the stored row instead of from the result bundle,
        // and the menu is invalidated so the save item can be enabled again.
        if(requestId == REQUEST_GET_PLAYER_PROFILE) {
            stopLoadingIndicator();
            loadCachedProfile();

            getActivity().invalidateOptionsMenu();
        }
        else if(requestId == REQUEST_UPLOAD_IMAGE) {
            // The value under this key is used as an image path and shown in place of the cleared
            // photo; the extra true argument separates this call from the avatar load in
            // onLoadFinished.
            String filePath = result.getString("RESULT_NEW_IMAGE_ID");

            STImageDownloader.getInstance(getActivity())
                    .loadImageByPath(filePath, userProfileImageView, photoProgress, true);
        }
        else if(requestId == REQUEST_UPDATE_PLAYER_PROFILE) {
            // onProfileUpdated starts another profile fetch, so the loading indicator comes back
            // on at once and the save item stays disabled until that fetch ends.
            stopLoadingIndicator();
            onProfileUpdated();

            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onAPICallFailed(int requestId, String errorMessage, Bundle params) {
        // When the fetch fails, the stored profile is still shown, so the form holds the last
        // known data along with the error.
        if(requestId == REQUEST_GET_PLAYER_PROFILE) {
            stopLoadingIndicator();

            loadCachedProfile();

            showError(errorMessage);

            getActivity().invalidateOptionsMenu();
        }
        else if(requestId == REQUEST_UPLOAD_IMAGE) {
            // Only the progress bar is hidden here; the photo view was cleared in uploadImage and
            // keeps no image until the avatar is loaded again.
            photoProgress.setVisibility(View.INVISIBLE);
        }
        else if(requestId == REQUEST_UPDATE_PLAYER_PROFILE) {
            // The form keeps what the user typed, so they can correct it and save again.
            stopLoadingIndicator();
            showError(errorMessage);

            getActivity().invalidateOptionsMenu();
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments leave isEditMode false, so the fragment then only shows data.
        if(getArguments() != null)
            isEditMode = getArguments().getBoolean(ARG_IS_EDIT_MODE, false);

        //Load data
        AppDataLoadManager dataLoadManager = App.getInstance().getAppDataLoadManager();
        // The receiver is registered in onStart only while the initial data is still missing. It
        // is unregistered in onStop.
        if(!dataLoadManager.isDataLoaded()) {
            // The isLoading check stops a second server refresh from starting while one is already
            // running.
            if(!dataLoadManager.isLoading())
                dataLoadManager.refreshFromServer();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The menu only exists in edit mode, so onCreateOptionsMenu and onPrepareOptionsMenu are
        // only called then.
        setHasOptionsMenu(isEditMode);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_profile_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item goes to the default handling.
        if(item.getItemId() == R.id.menu_save_profile) {
            updateProfile();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem saveProfileBtn = menu.findItem(R.id.menu_save_profile);

        // invalidateOptionsMenu is called whenever a profile request starts or ends, which runs
        // this check again; an upload running alone leaves the save item enabled.
        if(getAPICallManager().isRequestRunning(REQUEST_UPDATE_PLAYER_PROFILE) ||
                getAPICallManager().isRequestRunning(REQUEST_GET_PLAYER_PROFILE))
            saveProfileBtn.setEnabled(false);
        else
            saveProfileBtn.setEnabled(true);

        super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up once here; the other methods assume onViewCreated has already run.
        userNameField = (TextView) view.findViewById(R.id.username_field);

        userProfileImageView = (ImageView) view.findViewById(R.id.user_photo);
        userProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for external-storage write access before offering a photo source.
                PermissionsRequester.requestPermissions(ProfileFragment.this.getActivity(),
                        new PermissionsRequester.OnRequestListener() {
                    @Override
                    public void onSuccess() {
                        // The choose-photo dialog is added as a child fragment and reports back
                        // through onGallerySelected or onCameraSelected. commitAllowingStateLoss
                        // lets the commit go through even after the fragment state has been saved.
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.add(new ChoosePhotoDialogFragment(), null);
                        transaction.commitAllowingStateLoss();
                    }

                    @Override
                    public void onFailure(FragmentActivity activity) {
                        // A denied permission opens the same dialog as a granted one.
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.add(new ChoosePhotoDialogFragment(), null);
                        transaction.commitAllowingStateLoss();
                    }

                    @Override
                    public void onFailure() {
                        // The overload without an activity hands over the current activity to the
                        // one above.
                        onFailure(ProfileFragment.this.getActivity());
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });

        photoProgress = (ProgressBar) view.findViewById(R.id.photo_progress_view);
        emailField = (TextView) view.findViewById(R.id.email_field);
        zipField = (EditText) view.findViewById(R.id.zip_field);
        phoneNumberField = (EditText) view.findViewById(R.id.phone_number_field);

        weightField = (QuaviTorNumericEditText) view.findViewById(R.id.weight_field);

        heightField = (TextView) view.findViewById(R.id.height_field);
        heightField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens with the current height in inches, and its choice comes back
                // through onHeightSelected.
                HeightPickerDialogFragment.newInstance(height)
                        .show(getChildFragmentManager(), null);
            }
        });

        ballTypeField = (Spinner) view.findViewById(R.id.ball_type_field);
        // The adapter gets the ball brands the data manager holds right now; the spinner shows the
        // hint string as the first entry.
        ballTypeAdapter = new GearTypeAdapter(getActivity(),
                getString(R.string.preferred_ball_brand_hint),
                App.getInstance().getAppDataLoadManager().getBallTypes());
        ballTypeField.setAdapter(ballTypeAdapter);

        shoesTypeField = (Spinner) view.findViewById(R.id.shoe_type_field);
        shoeTypeAdapter = new GearTypeAdapter(getActivity(),
                getString(R.string.preferred_shoe_brand_hint),
                App.getInstance().getAppDataLoadManager().getShoesTypes());
        shoesTypeField.setAdapter(shoeTypeAdapter);

        gender = (RadioGroup) view.findViewById(R.id.gender);
        fullNameField = (TextView) view.findViewById(R.id.full_name_field);

        // Opens a container activity that hosts the change-password fragment, titled with the
        // change-password string.
        view.findViewById(R.id.change_password_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new FragmentContainerActivity
                                .Builder(ProfileFragment.this.getActivity(), ChangeActiveUserPasswordFragment.class)
                                .setActivityTitle(ProfileFragment.this.getString(R.string.change_password_title))
                                .startActivity();
                    }
                });

        jerseyNoField = (QuaviTorNumericEditText) view.findViewById(R.id.jersey_no_field);
        playerPositionField = (Spinner) view.findViewById(R.id.position_field);

        // An empty list of position types starts a lighter reload. The adapter below still gets
        // the list as it is at this moment.
        if(App.getInstance().getAppDataLoadManager().getPositionTypes().size() == 0) {
            App.getInstance().getAppDataLoadManager().refreshFromServerLight();
        }

        // Two layouts are passed, spinner_list_item and list_item, along with the position types
        // from the data manager.
        positionAdapter = new PositionTypeAdapter(getActivity(),
                R.layout.spinner_list_item,
                R.layout.list_item,
                App.getInstance().getAppDataLoadManager().getPositionTypes());
        playerPositionField.setAdapter(positionAdapter);

        // Called on every view creation, so a recreated view fetches the profile again; the form
        // stays empty until this request ends and the loader runs.
        refreshDataFromServer();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only while the initial data is missing, so a load error can open the error
        // dialog while the fragment is visible.
        if(!App.getInstance().getAppDataLoadManager().isDataLoaded())
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(initialDataLoadingBroadcastReceiver, INTENT_FILTER_INITIAL_DATA_LOADING);
    }

    @Override
    public void onStop() {
        // Called every time the fragment stops, matching the conditional register in onStart.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(initialDataLoadingBroadcastReceiver);

        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Camera and gallery results share one path: get a content uri, then try to crop it.
            case ACTIVITY_REQUEST_CAMERA:
            case ACTIVITY_REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // A picker or camera activity may return the image as a uri or only as a
                    // bitmap in the extras.
                    Uri imageUri = data.getData();

                    // No uri returned: store the bitmap from the extras and use its uri
                    if (imageUri == null) {
                        // The bitmap is saved to MediaStore with the title "Title" to get a uri
                        // the crop intent can use. If insertImage returns null, the bitmap is
                        // uploaded uncropped, and the break leaves the whole switch.
                        Bitmap photoBitmap = (Bitmap) data.getExtras().get("data");
                        String savedImageUri = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), photoBitmap, "Title", null);
                        if (savedImageUri == null) {
                            uploadCroppedImage(photoBitmap);
                            break;
                        }
                        imageUri = Uri.parse(savedImageUri);
                    }

                    // The crop result comes back through ACTIVITY_REQUEST_CROP below.
                    Intent intent = BitmapUtils.createCropIntent(imageUri);

                    try {
                        // When no activity can handle the crop intent, the uncropped image at the
                        // same uri is prepared and uploaded instead.
                        startActivityForResult(intent, ACTIVITY_REQUEST_CROP);
                    }
                    catch (ActivityNotFoundException e) {
                        //Crop app is not installed
                        uploadImageFromGallery(imageUri);
                        Log.w(TAG, "No applications to crop image!");
                    }
                }
                break;
            case ACTIVITY_REQUEST_CROP:
                // A cancelled crop, or one that returns no intent, leaves the photo as it is.
                if(resultCode == Activity.RESULT_OK && data != null) {
                    // Any failure while reading the bitmap is sent to Crashlytics and nothing is
                    // uploaded.
                    try {
                        Uri uri = data.getData();
                        Bitmap croppedImage;

                        //The cropped image comes either in the extras or at the returned uri
                        if(uri == null) {
                            // Without a uri, the crop activity is expected to put the bitmap under
                            // the "data" extra.
                            Bundle bundle = data.getExtras();
                            croppedImage = bundle.getParcelable("data");
                        }
                        else {

                            // With a uri, the full bitmap is read back through the content
                            // resolver.
                            croppedImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                        }

                        uploadCroppedImage(croppedImage);
                    }
                    catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }
        }
    }

    /**
     * Sends a request to update player profile.
     */
    private void updateProfile() {
        // Only the username is checked; when it fails, the error is shown and nothing else
        // happens.
        if(isValidInputs()) {
            // The menu is invalidated just after the request is queued, so onPrepareOptionsMenu
            // sees it running and disables save.
            startLoadingIndicator();
            getAPICallManager().callAPIRequest(REQUEST_UPDATE_PLAYER_PROFILE,
                    UpdatePlayerProfileRequest.class,
                    UpdatePlayerProfileRequest.createArguments(retrieveProfileData()));
            getActivity().invalidateOptionsMenu();

            // The user is registered with Intercom as soon as the update is sent, not after it
            // succeeds. The name and id come from shared preferences, not from the form, and
            // IntercomHelper adds more fields to the same map before it becomes custom attributes.
            STSharedPreferences sharedPrefs = STSharedPreferences.getInstance(getActivity());
            long userId = sharedPrefs.getUserID();
            Map<String, Object> userData = new HashMap<>();
            userData.put("name", sharedPrefs.getUserName());
            userData.put("id", userId);
            IntercomHelper.addUserDataToMap(getActivity(), userData, userId);
            UserAttributes userAttributes = new UserAttributes.Builder()
                    .withCustomAttributes(userData)
                    .build();
            Intercom.client().registerIdentifiedUser(new Registration()
                    .withUserId(String.valueOf(userId))
                    .withUserAttributes(userAttributes));
            Intercom.client().updateUser(userAttributes);
        }
    }

    /**
     * Loads user info from db.
     */
    private void loadCachedProfile() {
        // restartLoader drops any earlier loader with this id and runs the query again, so data
        // stored since the last load shows up; initLoader would keep the old result.
        getLoaderManager().restartLoader(LOADER_PLAYER_PROFILE, null, loaderCallbacks);
    }

    /**
     * Sends request to server to refresh current user info.
     */
    private void refreshDataFromServer() {
        // The indicator is stopped in both API callbacks for this request id.
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_GET_PLAYER_PROFILE, GetPlayerProfileRequest.class,
                GetPlayerProfileRequest.createArguments(
                        STSharedPreferences.getInstance(getActivity()).getUserName()));
    }

    /**
     * Requests an intent to choose a photo from gallery.
     */
    private void chooseFromGallery() {
        // The picked image comes back to onActivityResult under ACTIVITY_REQUEST_GALLERY.
        startActivityForResult(BitmapUtils.createPickFromGalleryIntent(), ACTIVITY_REQUEST_GALLERY);
    }

    /**
     * Requests the camera permission, then an intent to take a photo.
     */
    private void takePhoto() {
        // The camera intent is started only on success; this listener has no failure handling, so
        // a denied permission does nothing.
        PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
            @Override
            public void onSuccess() {
                ProfileFragment.this.startActivityForResult(BitmapUtils.createCameraIntent(), ACTIVITY_REQUEST_CAMERA);
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * Prepares and uploads the image at the given uri without cropping.
     * @param imageUri Uri of the image.
     */
    private void uploadImageFromGallery(Uri imageUri) {
        // PrepareProfileImageTask turns the uri into a file off the main thread, and onPostExecute
        // passes it on to uploadImage on the UI thread.
        new PrepareProfileImageTask(getActivity(), imageUri) {
            @Override
            protected void onPostExecute(File result) {
                uploadImage(result);
            }
        }.execute();
    }

    /**
     * Uploads the image cropped from gallery/taken by camera.
     * @param croppedImage Bitmap of the image.
     */
    private void uploadCroppedImage(Bitmap croppedImage) {
        // Same flow as uploadImageFromGallery, but it starts from a bitmap. This is used for
        // cropped images and for camera bitmaps that could not be stored in MediaStore.
        new PrepareProfileImageTask(getActivity(), croppedImage) {
            @Override
            protected void onPostExecute(File result) {
                uploadImage(result);
            }
        }.execute();
    }

    /**
     * Sends a request to upload the image to server.
     * @param profileImageFile File with image.
     */
    private void uploadImage(File profileImageFile) {

        // A null file from the preparation task ends the upload quietly; the current photo and
        // progress bar are left as they are.
        if(profileImageFile == null) {
            return;
        }

        //Clear the current image and show progress while uploading
        userProfileImageView.setImageDrawable(null);
        // The upload result is handled under REQUEST_UPLOAD_IMAGE. Success loads the new image
        // into the view; failure only hides this progress bar.
        photoProgress.setVisibility(View.VISIBLE);

        //Send to server
        getAPICallManager().callAPIRequest(REQUEST_UPLOAD_IMAGE,
                UploadUserProfileImageRequest.class,
                UploadUserProfileImageRequest.createArguments(
                        STSharedPreferences.getInstance(getActivity()).getUserName(),
                        profileImageFile.getPath()));
    }

    /**
     * Validates all inputs before updating a profile.
     * @return True if all data is valid, false - otherwise.
     */
    private boolean isValidInputs() {
        // Checks run in order and stop at the first failure, so only one error shows. For example,
        // a two-character name that also has bad characters only gets the length error, provided
        // the minimum length is above two.
        String userName = userNameField.getText().toString();
        if(TextUtils.isEmpty(userName)) {
            showError(R.string.username_error);
            return false;
        }

        if(userName.length() < QuaviTorConstants.MIN_USERNAME_LENGTH) {
            showError(R.string.username_length_error);
            return false;
        }

        if(!FormatUtils.isValidUsername(userName)) {
            showError(R.string.username_wrong_characters_error);
            return false;
        }

        return true;
    }

    /**
     * Gets all inserted/entered values of profile fields as PlayerProfile object.
     *
     * @return Fields' values as a PlayerProfile object.
     */
    private PlayerProfile retrieveProfileData() {
        // Builds three parts, the user, biometrics and gear, all tied to the same user id taken
        // from shared preferences rather than from the form.
        PlayerProfile playerProfile = new PlayerProfile();

        User user = new User();
        long userId = STSharedPreferences.getInstance(getActivity()).getUserID();
        user.setId(userId);
        user.setUserName(userNameField.getText() != null ? userNameField.getText().toString() : null);
        // Any state other than the female button checked, including no button checked, is sent as
        // "M".
        user.setGender(gender.getCheckedRadioButtonId() == R.id.radio_female ? "F" : "M");
        user.setEmail(emailField.getText() != null ? emailField.getText().toString() : null);

        // A null selection sends a null position key; the same goes for the gear brands below.
        PositionType selectedPosition = (PositionType) playerPositionField.getSelectedItem();
        user.setPosition(selectedPosition != null ? selectedPosition.getKey() : null);

        // Jersey number and weight come from the numeric fields' getIntValue; what that returns
        // for empty input depends on the widget.
        user.setJerseyNumber(jerseyNoField.getIntValue());
        // Empty zip code and phone are sent as null, not as empty strings.
        user.setZipCode(TextUtils.isEmpty(zipField.getText()) ? null : zipField.getText().toString());
        user.setPhone(TextUtils.isEmpty(phoneNumberField.getText()) ? null : phoneNumberField.getText().toString());

        // An empty full name passes null to splitFullName; the result is read as first name at
        // index 0 and last name at index 1.
        String[] fullName = FormatUtils.splitFullName(TextUtils.isEmpty(fullNameField.getText()) ? null : fullNameField.getText().toString());
        user.setFirstName(fullName[0]);
        user.setLastName(fullName[1]);

        playerProfile.setUser(user);

        PlayerBiometrics playerBiometrics = new PlayerBiometrics();
        playerBiometrics.setUserId(userId);
        playerBiometrics.setWeight(weightField.getIntValue());
        // Taken from the height field kept in inches, so a height the user never picked keeps the
        // value loaded from the database.
        playerBiometrics.setHeight(height);
        playerProfile.setPlayerBiometrics(playerBiometrics);

        PlayerGear playerGear = new PlayerGear();
        playerGear.setUserId(userId);

        GearType selectedBallType = (GearType) ballTypeField.getSelectedItem();
        GearType selectedShoeType = (GearType) shoesTypeField.getSelectedItem();
        playerGear.setBallBrand(selectedBallType != null ? selectedBallType.getBrand() : null);
        playerGear.setShoeBrand(selectedShoeType != null ? selectedShoeType.getBrand() : null);
        playerProfile.setPlayerGear(playerGear);

        return playerProfile;
    }

    /**
     * Called when user info was successfully uploaded/updated on server
     */
    private void onProfileUpdated() {
        // Refetching makes the form show the server's copy of the profile once the loader runs
        // again.
        refreshDataFromServer();
        showMessage(R.string.profile_successfully_updated);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    @Override
    public void onGallerySelected() {
        chooseFromGallery();
    }

    @Override
    public void onCameraSelected() {
        takePhoto();
    }

    @Override
    public void onHeightSelected(int feet, int inches) {
        // Converts the picker's feet and inches to total inches; for example, 6 feet 2 inches
        // gives 6 * 12 + 2 = 74. The text is then formatted back from that number.
        height = feet * 12 + inches;
        heightField.setText(FormatUtils.formatInches(height));
    }

    private BroadcastReceiver initialDataLoadingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the error broadcast does anything; the loaded broadcast is also matched by the
            // filter but is ignored here.
            if("ACTION_INITIAL_DATA_LOADING_ERROR".equals(intent.getAction()))
                new AppDataLoadManager.LoadingErrorDialogFragment()
                        .show(getChildFragmentManager(), null);
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Any id other than LOADER_PLAYER_PROFILE gets a null loader.
            Loader loader = null;
            FragmentActivity activity = getActivity();

            if(id == LOADER_PLAYER_PROFILE)
                loader = new CursorLoader(activity,
                        QuaviTorContract.contentUri(QuaviTorContract.PlayerProfileJoin.class),
                        new String[] {"AVATAR",
                                "USER_NAME",
                                "FIRST_NAME",
                                "LAST_NAME",
                                "EMAIL",
                                "ZIP_CODE",
                                "GENDER",
                                "DATE_OF_BIRTH",
                                "JERSEY_NUMBER",
                                "PLAYER_POSITION",
                                "PHONE_NUMBER",
                                "BALL_BRAND",
                                "SHOE_BRAND",
                                "WEIGHT",
                                "HEIGHT"},
                        QuaviTorContract.getTableName(QuaviTorContract.UsersTable.class) + ".SYSTEM_ID = ? ",
                        new String[]{String.valueOf(STSharedPreferences.getInstance(activity).getUserID())},
                        null);

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor resultCursor) {
            int loaderId = loader.getId();

            // An empty cursor leaves every field unchanged, for example when the profile has not
            // been stored yet.
            if(loaderId == LOADER_PLAYER_PROFILE &&
                    resultCursor.moveToFirst()) {
                userNameField.setText(resultCursor.getString(resultCursor.getColumnIndex("USER_NAME")));

                String firstName = resultCursor.getString(resultCursor.getColumnIndex("FIRST_NAME"));
                String lastName = resultCursor.getString(resultCursor.getColumnIndex("LAST_NAME"));

                // The full name is set only when a first name exists; a last name alone is not
                // shown. For example, "Ann" and "Lee" give "Ann Lee", and "Ann" with an empty last
                // name gives "Ann".
                if(!TextUtils.isEmpty(firstName)) {
                    StringBuilder fullName = new StringBuilder(firstName);

                    if(!TextUtils.isEmpty(lastName)) {
                        fullName.append(" ");
                        fullName.append(lastName);
                    }

                    fullNameField.setText(fullName.toString());
                }

                emailField.setText(resultCursor.getString(resultCursor.getColumnIndex("EMAIL")));
                zipField.setText(resultCursor.getString(resultCursor.getColumnIndex("ZIP_CODE")));
                phoneNumberField.setText(resultCursor.getString(resultCursor.getColumnIndex("PHONE_NUMBER")));

                String gender = resultCursor.getString(resultCursor.getColumnIndex("GENDER"));
                // Only "M" checks the male button; any other value, null included, checks the
                // female button.
                ProfileFragment.this.gender.check("M".equals(gender) ? R.id.radio_male : R.id.radio_female);

                String ballBrand = resultCursor.getString(resultCursor.getColumnIndex("BALL_BRAND"));
                ballTypeField.setSelection(ballTypeAdapter.getPosition(ballBrand));

                String shoeBrand = resultCursor.getString(resultCursor.getColumnIndex("SHOE_BRAND"));
                shoesTypeField.setSelection(shoeTypeAdapter.getPosition(shoeBrand));

                // getInt gives the number as stored and the text is replaced with it; a stored
                // weight of 0 shows as "0".
                int weight = resultCursor.getInt(resultCursor.getColumnIndex("WEIGHT"));
                weightField.setText(String.valueOf(weight));

                // Sets the field that retrieveProfileData saves, not only the text, so saving
                // without touching the picker keeps this height.
                height = resultCursor.getInt(resultCursor.getColumnIndex("HEIGHT"));
                heightField.setText(FormatUtils.formatInches(height));

                String position = resultCursor.getString(resultCursor.getColumnIndex("PLAYER_POSITION"));
                // The stored position key is mapped to a spinner index by the position adapter.
                playerPositionField.setSelection(positionAdapter.getPositionInList(position));

                int jerseyNum = resultCursor.getInt(resultCursor.getColumnIndex("JERSEY_NUMBER"));
                jerseyNoField.setText(String.valueOf(jerseyNum));

                String avatarPath = resultCursor.getString(resultCursor.getColumnIndex("AVATAR"));
                // The avatar loads without the extra flag used after an upload, and photoProgress
                // is passed in for the download.
                STImageDownloader.getInstance(getActivity()).loadImageByPath(avatarPath,
                        userProfileImageView, photoProgress);
            }
        }

        // The form keeps its values when the loader is reset.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

}
