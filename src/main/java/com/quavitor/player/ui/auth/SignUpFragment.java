/*
 * Collects sign-up details from a form, checks the username and password locally, and sends them
 * as a sign-up API request. A profile photo can come from the gallery or the camera, optionally
 * through a crop activity, and PrepareProfileImageTask turns it into a local file. API results
 * arrive in onAPICallSucceeded and onAPICallFailed, keyed by request id, and each handler starts
 * the next step. After sign-up, a loader authorizes with the typed credentials, the current user
 * is fetched, the photo is uploaded if one was chosen, and gotoNextScreen routes onward.
 * profileImageUri is the state shared across these steps and is kept across recreation through the
 * instance state bundle.
 */
package com.quavitor.player.ui.auth;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.quavitor.player.Mixpanel;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.R;
import com.quavitor.player.WelcomeScreenActivity2x;
import com.quavitor.player.common.widgets.dialogs.ChoosePhotoDialogFragment;
import com.quavitor.player.common.widgets.dialogs.QuaviTorDatePickerFragment;
import com.quavitor.player.model.CredentialsAuthorizationLoader;
import com.quavitor.player.network.api.requests.GetUserMeRequest;
import com.quavitor.player.network.api.requests.UploadUserProfileImageRequest;
import com.quavitor.player.network.api.requests.UserSignUpRequest;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.WebViewFragment;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.BitmapUtils;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.PrepareProfileImageTask;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.log.Log;

import java.io.File;
import java.util.Date;

public class SignUpFragment extends STAPIFragment implements QuaviTorDatePickerFragment.ResultListener, ChoosePhotoDialogFragment.ResultListener {

    /**
     * Request codes for startActivityForResult are matched only in onActivityResult, so their
     * values may repeat the API request ids below without clashing.
     */
    private static final int ACTIVITY_REQUEST_GALLERY = 1;

    private static final int ACTIVITY_REQUEST_CAMERA = 2;

    private static final int ACTIVITY_REQUEST_CROP = 3;

    /**
     * Ids passed to callAPIRequest and switched on in onAPICallSucceeded and onAPICallFailed; the
     * sign-up, user-me and upload ids are issued from this class.
     */
    private static final int REQUEST_SIGN_UP = 1;

    private static final int REQUEST_LOGIN = 2;

    private static final int REQUEST_USER_ME = 3;

    private static final int REQUEST_UPLOAD_IMAGE = 4;

    /**
     * Bundle key under which profileImageUri is saved in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String KEY_PROFILE_IMAGE_URI = "KEY_PROFILE_IMAGE_URI";

    private ImageView profilePhotoView;

    private TextView userNameField;

    private TextView passwordField;

    private TextView dateOfBirthField;

    /**
     * Stays null until the date picker returns a date, and is then passed unchanged to Mixpanel
     * and to the sign-up request.
     */
    private Date dateOfBirth;

    private TextView emailField;

    private TextView phoneNumberField;

    private EditText nameField;

    private TextView zipCodeField;

    private RadioGroup genderSwitcher;

    private TextView tosLbl;

    /**
     * File URI of the prepared photo, set only in the tasks' onPostExecute; null means no photo,
     * so showPhoto shows the placeholder and the user-me success handler skips the upload.
     */
    private Uri profileImageUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userNameField = (TextView) view.findViewById(R.id.username_field);
        passwordField = (TextView) view.findViewById(R.id.password_field);
        dateOfBirthField = (TextView) view.findViewById(R.id.date_of_birth);
        dateOfBirthField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDOBClicked();
            }
        });
        emailField = (TextView) view.findViewById(R.id.email_field);
        phoneNumberField = (TextView) view.findViewById(R.id.phone_number_field);
        nameField = (EditText) view.findViewById(R.id.name_field);
        zipCodeField = (TextView) view.findViewById(R.id.zip_field);
        genderSwitcher = (RadioGroup) view.findViewById(R.id.gender);
        tosLbl = (TextView) view.findViewById(R.id.tos);
        // The movement method is what lets the ClickableSpan set on this label in onResume receive
        // taps.
        tosLbl.setMovementMethod(new LinkMovementMethod());

        view.findViewById(R.id.sign_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignUpClicked();
            }
        });

        profilePhotoView = (ImageView) view.findViewById(R.id.user_photo);
        profilePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is requested first, but onSuccess and onFailure(activity)
                // both add the chooser dialog, and onFailure() delegates to the latter, so the
                // dialog opens whatever the outcome.
                PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
                    @Override
                    public void onSuccess() {
                        FragmentTransaction fTransaction = getChildFragmentManager().beginTransaction();
                        fTransaction.add(new ChoosePhotoDialogFragment(), null);
                        // commitAllowingStateLoss lets the commit run even if the permission
                        // callback arrives after the state was saved; the cost is that the dialog
                        // may not survive a recreation.
                        fTransaction.commitAllowingStateLoss();
                    }

                    @Override
                    public void onFailure(FragmentActivity activity) {
                        FragmentTransaction fTransaction = getChildFragmentManager().beginTransaction();
                        fTransaction.add(new ChoosePhotoDialogFragment(), null);
                        fTransaction.commitAllowingStateLoss();
                    }

                    @Override
                    public void onFailure() {
                        onFailure(getActivity());
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });

        // The URI is restored before showPhoto so that a recreated view still shows the photo
        // picked earlier.
        if (savedInstanceState != null) {
            //noinspection ConstantConditions
            profileImageUri = savedInstanceState.getParcelable(KEY_PROFILE_IMAGE_URI);
        }
        showPhoto(profileImageUri);
    }

    @Override
    public void onResume() {
        super.onResume();
        tosLbl.setText(getSpannableTosText());
    }

    /**
     * Builds tos_message followed by tos_link and puts three spans on the link range only: bold, a
     * click that opens the bundled tos.html in a WebViewFragment, and a link color. For example, a
     * 10-character message and a 5-character link give spans over [10, 15).
     */
    private Spannable getSpannableTosText() {
        SpannableStringBuilder result = new SpannableStringBuilder();
        String message = getString(R.string.tos_message);
        String link = getString(R.string.tos_link);
        result.append(message);
        int linkStartInd = result.length();
        result.append(link);
        result.setSpan(new StyleSpan(Typeface.BOLD), linkStartInd, linkStartInd + link.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        result.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new FragmentContainerActivity.Builder(getActivity(), WebViewFragment.class)
                        .setFragmentArguments(WebViewFragment.createArguments("file:///android_asset/content/tos.html"))
                        .setActivityTitle(getString(R.string.textTermsOfService))
                        .startActivity();
            }
        }, linkStartInd, linkStartInd + link.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        result.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.sign_up_terms_of_service_link_text_color)),
                linkStartInd, linkStartInd + link.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        //Skip sign up process if user already logged in
        if (STSharedPreferences.getInstance(getActivity()).isLoggedIn())
            gotoNextScreen();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_PROFILE_IMAGE_URI, profileImageUri);
    }

    /**
     * A null URI falls back to the placeholder drawable, which is the state before any photo is
     * chosen.
     */
    private void showPhoto(Uri uri) {
        if (uri != null)
            profilePhotoView.setImageURI(uri);
        else
            profilePhotoView.setImageResource(R.drawable.sign_up_no_photo);
    }

    @Override
    public void onGallerySelected() {
        startActivityForResult(BitmapUtils.createPickFromGalleryIntent(), ACTIVITY_REQUEST_GALLERY);
    }

    @Override
    public void onCameraSelected() {
        takePhoto();
    }

    /**
     * The camera intent is started only from onSuccess of the camera permission request.
     */
    private void takePhoto() {
        PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
            @Override
            public void onSuccess() {
                startActivityForResult(BitmapUtils.createCameraIntent(), ACTIVITY_REQUEST_CAMERA);
            }
        }, Manifest.permission.CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery and camera results share one path: use the returned URI, or create one, then try
        // to crop it.
        if (requestCode == ACTIVITY_REQUEST_GALLERY || requestCode == ACTIVITY_REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                Uri galleryImageUri = data.getData();
                // When the result carries no URI, the bitmap in the "data" extra is saved into
                // MediaStore, and the returned URI string is parsed so the crop intent has a URI
                // to work on.
                if (galleryImageUri == null) {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    galleryImageUri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), photo, "Title", null));
                }
                Intent cropIntent = BitmapUtils.createCropIntent(galleryImageUri);
                try {
                    startActivityForResult(cropIntent, ACTIVITY_REQUEST_CROP);
                } catch (ActivityNotFoundException ex) {
                    setProfileImageFromGallery(galleryImageUri);
                    Log.w(SignUpFragment.class.getName(), "No applications to crop image!");
                }
            }
        } else if (requestCode == ACTIVITY_REQUEST_CROP) {
            // A crop result gives either a URI, whose bitmap is loaded from the content resolver,
            // or a bitmap in the "data" extra. Any exception on this path is reported to
            // Crashlytics and leaves the current photo unchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    Bitmap cropBitmap;
                    Uri cropUri = data.getData();
                    if (cropUri == null) {
                        Bundle b = data.getExtras();
                        cropBitmap = b.getParcelable("data");
                    } else {
                        cropBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), cropUri);
                    }
                    setProfileImageCropped(cropBitmap);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * The task prepares a file from the URI. When it finishes, profileImageUri points at that file
     * and the preview is refreshed. setProfileImageCropped does the same starting from a bitmap.
     */
    private void setProfileImageFromGallery(Uri uri) {
        new PrepareProfileImageTask(getActivity(), uri) {
            @Override
            protected void onPostExecute(File imageFile) {
                profileImageUri = Uri.fromFile(imageFile);
                showPhoto(profileImageUri);
            }
        }.execute();
    }

    private void setProfileImageCropped(Bitmap cropBitmap) {
        new PrepareProfileImageTask(getActivity(), cropBitmap) {
            @Override
            protected void onPostExecute(File imageFile) {
                profileImageUri = Uri.fromFile(imageFile);
                showPhoto(profileImageUri);
            }
        }.execute();
    }

    /**
     * The upload pairs the username stored in shared preferences with the local file path of
     * profileImageUri, and it does nothing when no photo was chosen.
     */
    private void uploadProfileImage() {
        if (profileImageUri == null)
            return;
        getAPICallManager().callAPIRequest(REQUEST_UPLOAD_IMAGE, UploadUserProfileImageRequest.class, UploadUserProfileImageRequest.createArguments(STSharedPreferences.getInstance(getActivity()).getUserName(), profileImageUri.getPath()));
    }

    private void gotoNextScreen() {
        // The guard is needed because this is called from onStart and from asynchronous API
        // callbacks, when the fragment may no longer be attached and getActivity would fail.
        if (!isAdded())
            return;

        // An existing user goes to the main screen, or to the welcome screen when sensors still
        // need setup, and this activity finishes. A new user gets SetUpProfileFragment started on
        // top, and this activity is not finished here.
        if (!STSharedPreferences.getInstance(getActivity()).isNewUser()) {
            if (!STSharedPreferences.getInstance(getActivity()).isNeedSetupSensors())
                MainActivity.startActivityOnTop(getActivity());
            else
                WelcomeScreenActivity2x.startActivityOnTop(getActivity());
            getActivity().finish();
        } else {
            FragmentContainerActivity.Builder.newInstance(getActivity(), SetUpProfileFragment.class)
                    .setActivityTitle(getString(R.string.activity_profile_title))
                    .setStartOnTop(true)
                    .startActivity();
        }
    }

    /**
     * All values are read before validation. An empty name or phone becomes null, and the name is
     * split into first and last parts. The sex is "M" only when the male button is checked, and
     * "F" otherwise, including when nothing is checked.
     */
    public void onSignUpClicked() {

        String userName = userNameField.getText().toString();
        String password = passwordField.getText().toString();
        String email = emailField.getText().toString();
        String firstAndLast[] = FormatUtils.splitFullName(TextUtils.isEmpty(nameField.getText()) ? null : nameField.getText().toString());
        String firstName = firstAndLast[0];
        String lastName = firstAndLast[1];
        String phone = TextUtils.isEmpty(phoneNumberField.getText()) ? null : phoneNumberField.getText().toString();
        // Zip is nulled only when getText returns null, so an empty field is sent as an empty
        // string, unlike name and phone.
        String zip = zipCodeField.getText() != null ? zipCodeField.getText().toString() : null;
        String sex = genderSwitcher.getCheckedRadioButtonId() == R.id.radio_male ? "M" : "F";

        // Validation runs before the loading indicator and any Mixpanel update, so a rejected form
        // leaves no side effects beyond the error message.
        if (!isValidInputs())
            return;

        startLoadingIndicator();

        Mixpanel.user().set("user_name", userName);
        Mixpanel.user().set("email", email);
        Mixpanel.user().set("first_name", firstName);
        Mixpanel.user().set("last_name", lastName);
        Mixpanel.user().set("date_of_birth", dateOfBirth);
        Mixpanel.user().set("gender", sex);
        Mixpanel.user().set("zip", zip);
        Mixpanel.user().set("phone_number", phone);

        getAPICallManager().callAPIRequest(REQUEST_SIGN_UP, UserSignUpRequest.class, UserSignUpRequest.createArguments(
                userName,
                email,
                firstName,
                lastName,
                password,
                dateOfBirth,
                sex,
                zip,
                phone
        ));
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty username, short username,
     * empty password, short password, then invalid username characters. For example, an empty
     * username with an empty password shows only username_error.
     */
    private boolean isValidInputs() {

        CharSequence userName = userNameField.getText();
        CharSequence password = passwordField.getText();

        if (TextUtils.isEmpty(userName)) {
            showError(R.string.username_error);
            return false;
        }

        if (userName.length() < QuaviTorConstants.MIN_USERNAME_LENGTH) {
            showError(R.string.username_length_error);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            showError(R.string.password_error);
            return false;
        }

        if (password.length() < QuaviTorConstants.MIN_PASSWORD_LENGTH) {
            showError(R.string.password_length_error);
            return false;
        }

        if (!FormatUtils.isValidUsername(userName)) {
            showError(R.string.username_wrong_characters_error);
            return false;
        }

        return true;
    }

    public void onDOBClicked() {

        // The picker gets the current time and the date already chosen, which is null before the
        // first pick. The selection comes back through onDateSelected.
        QuaviTorDatePickerFragment.newInstance(new Date(), dateOfBirth)
                .show(getChildFragmentManager(), null);
    }

    @Override
    public void onDateSelected(Date date) {
        dateOfBirth = date;
        // The Date is kept for the request, and the field shows only its formatted text.
        dateOfBirthField.setText(FormatUtils.formatDateDefault(date));
    }

    private void loadInitialData() {
        gotoNextScreen();
    }

    @Override
    public void onAPICallSucceeded(int requestId, Bundle request, Bundle response) {
        switch (requestId) {
            // After sign-up succeeds, a loader authorizes with the text still in the username and
            // password fields. A null result means success; otherwise the result is the Exception
            // to report.
            case REQUEST_SIGN_UP: {
                getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Object>() {
                    @Override
                    public Loader<Object> onCreateLoader(int id, Bundle args) {
                        return new CredentialsAuthorizationLoader(getContext(),
                                userNameField.getText().toString(),
                                passwordField.getText().toString());
                    }

                    @Override
                    public void onLoadFinished(Loader<Object> loader, Object data) {
                        // The loader is destroyed once it delivers, so a later sign-up's
                        // initLoader(0) creates a fresh loader instead of reusing this one and its
                        // old result.
                        getLoaderManager().destroyLoader(loader.getId());
                        if (data == null)
                            getAPICallManager().callAPIRequest(REQUEST_USER_ME, GetUserMeRequest.class, null);
                        else {
                            // Authorization failed after the account was created, so stored user
                            // data is cleared before the message is shown.
                            cleanup();
                            showError(((Exception) data).getMessage());
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<Object> loader) {

                    }
                });
            }
            break;
            case REQUEST_LOGIN:
                getAPICallManager().callAPIRequest(REQUEST_USER_ME, GetUserMeRequest.class, null);
                break;
            case REQUEST_USER_ME:
                Mixpanel.track("User clicks Sign Up button from sign up page");
                // Once the user is fetched, a chosen photo is uploaded first, and navigation waits
                // for the upload callback; with no photo, navigation happens at once.
                if (profileImageUri != null)
                    uploadProfileImage();
                else
                    loadInitialData();
                break;
            case REQUEST_UPLOAD_IMAGE:
                // Upload success here and upload failure below both continue to the next screen,
                // so a failed photo upload never blocks a finished sign-up.
                loadInitialData();
                break;
        }
    }

    @Override
    public void onAPICallFailed(int requestId, String errorMessage, Bundle request) {
        switch (requestId) {
            case REQUEST_SIGN_UP:
                // A sign-up failure only stops the indicator, because nothing was stored yet. A
                // user-me failure happens after authorization, so it also clears the stored user
                // data through cleanup.
                stopLoadingIndicator();
                showError(errorMessage);
                break;
            case REQUEST_USER_ME:
                cleanup();
                showError(errorMessage);
                break;
            case REQUEST_UPLOAD_IMAGE:
                loadInitialData();
                break;
        }
    }

    /**
     * Clears every stored user value and stops the indicator, returning the app to a logged-out
     * state after a failure in the post-sign-up steps.
     */
    private void cleanup() {
        STSharedPreferences.getInstance(getActivity()).clearAllUserData();
        stopLoadingIndicator();
    }
}
