/*
 * Shows an editable profile form, either for the current user when no ID argument is given or for
 * the child user whose ID is given. It loads the user's settings and profile data through loaders,
 * fills the form, lets the user pick height, position, photo and visibility in dialogs, and saves
 * through a "save" options item. A Configuration object, chosen once in onCreate, supplies the
 * title, every load and update operation and the password screen, so the rest of the code is the
 * same for both cases. Two fields carry shared state: userSettings gates the visibility switch,
 * and profileData gates saving, photo upload and the first filling of the form. Saving copies the
 * form into profileData's objects, runs the update operation, and on success goes back.
 */
package com.quavitor.player.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.ChoosePhotoDialogFragment2x;
import com.quavitor.player.common.widgets.dialogs.ChooseValueDialog;
import com.quavitor.player.common.widgets.dialogs.HeightPickerDialogFragment;
import com.quavitor.player.model.EditProfileDataSet;
import com.quavitor.player.model.Gender;
import com.quavitor.player.model.PlayerHeight;
import com.quavitor.player.model.ProfileModel;
import com.quavitor.player.model.SignUpData;
import com.quavitor.player.model.User;
import com.quavitor.player.model.UserModel;
import com.quavitor.player.model.UserSettingsModel;
import com.quavitor.player.network.image.ImageDownloadHelper;
import com.quavitor.player.network.image.RoundUtil;
import com.quavitor.player.obj.PlayerBiometrics;
import com.quavitor.player.obj.UserSettings;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.CachedDataLoadCallback;
import com.quavitor.player.utils.loaders.CachedDataOperationSet;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.OneShotOperationCallBack;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.LoadingIndicator;
import com.quavitor.player.utils.ui.bundles.Args;

import java.util.Map;

/**
 * Receives results from the position, height and photo dialogs, which it shows through
 * getChildFragmentManager().
 */
public class EditProfileFragment2x extends Fragment
        implements ChooseValueDialog.ChooseValueDialogListener<String, String>,HeightPickerDialogFragment.ResultListener,
        ChoosePhotoDialogFragment2x.ResultListener {

    /**
     * IDs for this fragment's LoaderManager, so they must be distinct. The update IDs are used
     * with restartLoader, which replaces any earlier loader with the same ID, so only the latest
     * request of each kind keeps its callback.
     */
    private static final int LOADER_ID_USER_SETTING = 0;
    private static final int LOADER_ID_UPDATE_USER_SETTINGS = 1;
    private static final int LOADER_ID_PROFILE_DATA = 2;
    private static final int LOADER_ID_UPDATE_USER_PHOTO = 3;
    private static final int LOADER_ID_UPDATE_PROFILE = 4;

    private static final String TAG = EditProfileFragment2x.class.getName();
    /**
     * Gender to radio button ID, read in both directions: forward when filling the form and
     * inverse when saving. A BiMap rejects two genders sharing one button ID. Only M and F are
     * mapped, so any other gender looks up to null.
     */
    private static final BiMap<Gender, Integer> genderViewIDsMap = HashBiMap.create(3);

    /**
     * Picked once in onCreate from the ID argument and never replaced.
     */
    private Configuration configuration;
    /**
     * Stays null until the first profile delivery and is then kept, so later deliveries do not
     * replace the objects that a save edits.
     */
    private EditProfileDataSet profileData;
    /**
     * Set by each settings delivery and mutated in place when the visibility switch changes.
     */
    private UserSettings userSettings;

    static {
        genderViewIDsMap.put(Gender.M, R.id.male_gender_btn);
        genderViewIDsMap.put(Gender.F, R.id.female_gender_btn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the value used when no ID argument was stored, which means the current user's own
        // profile. Any other value, including 0, selects the child configuration.
        long userId = Args.ID.getTyped(this, -1L);

        this.configuration = userId == -1L ?
                new EditProfileConfiguration() :
                new ChildProfileConfiguration(userId);

        setHasOptionsMenu(true);

        // initLoader reuses a loader that already exists under this ID, for example after
        // recreation, instead of starting a new one.
        getLoaderManager().initLoader(LOADER_ID_USER_SETTING, null,
                new CachedDataLoadCallback<UserSettings>(getContext(),
                        configuration.createSettingsLoadOperation(), true) {
                    @Override
                    public void onOperationSuccess(UserSettings data) {
                        Log.d(TAG, "User settings loaded successfully, profile is public:  " + data.isPublicProfile());
                        // Stored before the button is checked. Checking it fires the group's
                        // listener, which then sees the same value as userSettings and sends no
                        // update.
                        userSettings = data;
                        RadioGroup radioGroup = getProfileVisibilitySwitch();
                        // Revealed only now, so the user cannot toggle visibility before a setting
                        // to compare against exists.
                        radioGroup.setVisibility(View.VISIBLE);
                        ((RadioButton) radioGroup.findViewById(data.isPublicProfile() ? R.id.visibility_public : R.id.private_type_btn))
                                .setChecked(true);
                    }

                    @Override
                    public void onDataRefreshFailed(Throwable e) {
                        ExceptionsHandler.handleUserAwareExceptionNew(EditProfileFragment2x.this.getContext(), e, "Can't refresh user settings");
                    }

                    @Override
                    public void onOperationFailed(Throwable ex) {
                        ExceptionsHandler.handleUserAwareExceptionNew(EditProfileFragment2x.this.getContext(),
                                ex, "Can't load user settings");
                    }
                }
        );

        getLoaderManager().initLoader(LOADER_ID_PROFILE_DATA, null,
                new CachedDataLoadCallback<EditProfileDataSet>(getContext(),
                        configuration.createProfileDataLoadOperation(), true) {
                    @Override
                    public void onOperationSuccess(EditProfileDataSet data) {
                        Log.d(TAG, "User data refresh complete: " + data.user.getLogin());
                        // Runs for every delivery, not just the first; displayProfileData decides
                        // what to redraw.
                        displayProfileData(data);
                    }

                    @Override
                    public void onDataRefreshFailed(Throwable e) {
                        ExceptionsHandler.handleUserAwareExceptionNew(EditProfileFragment2x.this.getContext(), e, "Can't refresh profile data");
                    }

                    @Override
                    public void onOperationFailed(Throwable ex) {
                        ExceptionsHandler.handleUserAwareExceptionNew(EditProfileFragment2x.this.getContext(),
                                ex, "Can't load profile data");
                    }
                }
        );
    }

    /**
     * Makes the settings loader load again. Its success callback then re-checks the switch from
     * the stored value, so after a failed update the switch returns to that value.
     */
    private void reloadSettings() {
        getLoaderManager().getLoader(LOADER_ID_USER_SETTING).onContentChanged();
    }

    private RadioGroup getProfileVisibilitySwitch() {
        return (RadioGroup) getView().findViewById(R.id.profile_visibility_switcher);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile_2x, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LoadingIndicator.start(view);

        RadioGroup profileVisibilitySwitch = getProfileVisibilitySwitch();
        // Stays hidden until the settings load makes it visible. A restored check can still fire
        // onCheckedChanged before that, so changes are skipped while userSettings is null.
        // INVISIBLE rather than GONE keeps its place in the layout.
        profileVisibilitySwitch.setVisibility(View.INVISIBLE);
        profileVisibilitySwitch.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // public maps to true. The private button, or -1 when nothing is checked,
                        // maps to false.
                        boolean newSettingValue = checkedId == R.id.visibility_public;
                        // Skips the case where settings have not loaded yet and the case where a
                        // programmatic check matches the stored value, for example the re-check
                        // after a reload.
                        if (userSettings != null && newSettingValue != userSettings.isPublicProfile()) {
                            // userSettings is mutated before the request, and the same object is
                            // passed to the update operation.
                            userSettings.setPublicProfile(newSettingValue);
                            LoaderManager loaderManager = getLoaderManager();
                            ModelOperation<Void> operation = configuration.createSettingsUpdateOperation(userSettings);
                            loaderManager.restartLoader(
                                    LOADER_ID_UPDATE_USER_SETTINGS,
                                    null,
                                    new OneShotOperationCallBack<Void>(EditProfileFragment2x.this, operation) {
                                        @Override
                                        public void onOperationSuccess(Void data) {
                                            Log.d(TAG, "User settings update performed");
                                            reloadSettings();
                                        }

                                        @Override
                                        public void onOperationFailed(Throwable ex) {
                                            ExceptionsHandler.handleUserAwareExceptionNew(EditProfileFragment2x.this.getContext(),
                                                    ex, "Can't update profile visibility setting");
                                            reloadSettings();
                                        }
                                    }
                            );
                        }
                    }
                }
        );

        view.findViewById(R.id.user_height_etx).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Parses the field's current text back into a PlayerHeight, so the picker
                        // opens at the displayed value. The text has the form written by
                        // PlayerHeight.toString in onHeightSelected and displayProfileData.
                        PlayerHeight userHeight = new PlayerHeight(ViewUtils.getString(getView(), R.id.user_height_etx));
                        HeightPickerDialogFragment
                                .newInstance(userHeight.inches)
                                .show(getChildFragmentManager(), null);
                    }
                }
        );

        view.findViewById(R.id.user_icon_iv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ChoosePhotoDialogFragment2x().show(getChildFragmentManager(), null);
                    }
                }
        );

        view.findViewById(R.id.btnChangePassword).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The configuration decides which password screen opens: the active user's
                        // screen, or the child's screen with the child ID as its argument.
                        FragmentSwitchHelper.showNextFragment(EditProfileFragment2x.this,
                                configuration.createChangePasswordFragment());
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // profileData is still null on the first resume, before the load finishes.
        // EditProfileConfiguration ignores it, and ChildProfileConfiguration falls back to a
        // generic title.
        TitleHelper.ensureTitle(this,
                configuration.getTitle(getContext(), profileData));
    }

    /**
     * The photo is redrawn on every delivery. The text fields are filled only while profileData is
     * null, so a later delivery, such as the reload after a photo upload, does not overwrite the
     * user's edits.
     */
    private void displayProfileData(EditProfileDataSet data) {
        View view = getView();
        displayProfilePhoto(data);
        LoadingIndicator.stop(view);
        if (profileData == null) {
            TitleHelper.ensureTitle(this, configuration.getTitle(getContext(), data));
            User user = data.user;
            ViewUtils.setText(view, R.id.user_name_etx, user.getLogin());
            ViewUtils.setText(view, R.id.full_user_name_etx, user.getFullName().toString());
            ViewUtils.setText(view, R.id.user_email_etx, user.getEmail());
            getPositionEditText().setText(user.getPosition());
            // A jersey number of 0 is shown as "0". On save, an empty field is also read back as
            // 0.
            ViewUtils.setText(view, R.id.user_number_etx, String.valueOf(user.getJerseyNumber()));
            PlayerBiometrics biometrics = data.biometrics;
            boolean hasBiometrics = biometrics != null;
            // With no biometrics, the height label and field are hidden, and save leaves height
            // untouched.
            ViewUtils.switchVisibilityToGone(view, R.id.lblHeight, hasBiometrics);
            ViewUtils.switchVisibilityToGone(view, R.id.user_height_etx, hasBiometrics);
            if (hasBiometrics) {
                ViewUtils.setText(view, R.id.user_height_etx, biometrics.getHeight2x().toString());
            }
            ViewUtils.setText(view, R.id.user_phone_etx, user.getPhone());
            Integer genderViewId = genderViewIDsMap.get(user.getGender2x());
            // -1 clears the group, so an unmapped or null gender shows no button checked.
            getGenderSwitch().check(genderViewId != null ? genderViewId : -1);
            profileData = data;
            // Makes the menu rebuild, so onPrepareOptionsMenu now shows save.
            getActivity().invalidateOptionsMenu();
        }

        // Set again on each delivery, replacing the earlier listener. It reads
        // profileData.positionTypes when clicked, so it uses the first data set kept in
        // profileData.
        getPositionEditText().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChooseValueDialog
                                .createFor(profileData.positionTypes)
                                .show(getChildFragmentManager(), null);

                    }
                }
        );
    }

    /**
     * Loads the photo from its resolved URL, or the no_photo drawable when the path is null, and
     * passes the photo version to ImageDownloadHelper.enableCache together with the request.
     */
    private void displayProfilePhoto(EditProfileDataSet data) {
        ImageView profilePhotoView = (ImageView) getView().findViewById(R.id.user_icon_iv);
        String userProfilePhotoUrl = data.user.getImageProfilePath();
        DrawableTypeRequest svc = userProfilePhotoUrl != null ?
                Glide.with(this).load(ImageDownloadHelper.resolveUrl(userProfilePhotoUrl)) :
                Glide.with(this).load(R.drawable.no_photo);
        ImageDownloadHelper.enableCache(data.user.getProfilePhotoVersion(), svc);
        svc
                .asBitmap()
                .transform(
                        new BitmapTransformation(getContext()) {
                            @Override
                            protected Bitmap transform(BitmapPool pool,
                                                       Bitmap sourceBitmap,
                                                       int outWidth,
                                                       int outHeight) {
                                // The working bitmap takes the source's own size and ignores
                                // outWidth and outHeight. The overlay is scaled to match, so both
                                // draw at the origin with no offset.
                                Bitmap newSourceBitmap = Bitmap.createBitmap(
                                        sourceBitmap.getWidth(),
                                        sourceBitmap.getHeight(),
                                        Bitmap.Config.ARGB_8888
                                );
                                Bitmap resource = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.overlay_update_profile_picture
                                );
                                // filter is false, so scaling uses nearest-neighbour sampling.
                                Bitmap scaledResource = Bitmap.createScaledBitmap(
                                        resource,
                                        newSourceBitmap.getWidth(),
                                        newSourceBitmap.getHeight(),
                                        false
                                );

                                Canvas canvas = new Canvas(newSourceBitmap);
                                canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
                                // The overlay is drawn after the photo so it sits on top.
                                // Reversing the two draws would hide it.
                                canvas.drawBitmap(scaledResource, 0.0f, 0.0f, null);

                                int color = ResourcesCompat.getColor(getResources(), R.color.orange, null);
                                // The photo and overlay become a round bitmap, with the orange
                                // color passed to RoundUtil.
                                Bitmap result = RoundUtil.transformToRoundedBitmap(newSourceBitmap, color);
                                // Only the bitmaps created here are recycled. sourceBitmap is left
                                // for Glide to handle.
                                resource.recycle();
                                scaledResource.recycle();
                                // RoundUtil may hand back the same bitmap it was given. Recycling
                                // it in that case would return a dead bitmap.
                                if (result != newSourceBitmap) {
                                    newSourceBitmap.recycle();
                                }
                                return result;
                            }

                            @Override
                            public String getId() {
                                // Glide uses this ID in its cache key. The class name is the same
                                // for every instance, so every result of this transformation
                                // shares that part of the key.
                                return getClass().getName();
                            }
                        }
                )
                .placeholder(R.drawable.no_photo)
                .into(profilePhotoView);
    }

    private RadioGroup getGenderSwitch() {
        return (RadioGroup) getView().findViewById(R.id.gender);
    }

    private EditText getPositionEditText() {
        return (EditText) getView().findViewById(R.id.user_position_etx);
    }

    @Override
    public void onValueSelected(Map<String, String> variants, String selectedKey) {
        // The chosen key is written into the position field as it stands. On save it is read back
        // from the same field.
        getPositionEditText().setText(selectedKey);
    }

    @Override
    public void handleImageUri(Uri selectedImageUri) {
        // The upload needs profileData.user, so before the first load the problem is reported as
        // an error instead.
        if (profileData != null) {
            getLoaderManager().restartLoader(
                    LOADER_ID_UPDATE_USER_PHOTO,
                    null,
                    new OneShotOperationCallBack<Void>(EditProfileFragment2x.this, new UserModel.UpdateUserPhotoOperation(selectedImageUri, profileData.user)) {
                        @Override
                        public void onOperationSuccess(Void data) {
                            // Reloads profile data. displayProfileData then redraws only the
                            // photo, because profileData is already set.
                            getLoaderManager().getLoader(LOADER_ID_PROFILE_DATA).onContentChanged();
                        }

                        @Override
                        public void onOperationFailed(Throwable ex) {
                            ExceptionsHandler.handleUserAwareExceptionNew(EditProfileFragment2x.this.getContext(),
                                    ex, "Can't upload photo");
                        }
                    }
            );
        } else {
            ExceptionsHandler.handleUserAwareExceptionNew(getContext(),
                    new NullPointerException("profile data hasn't been loaded yet"), "can't upload profile photo");
        }
    }

    @Override
    public void onHeightSelected(int feetValue, int inches) {
        // PlayerHeight builds the text that the field shows. That text is parsed back when the
        // picker opens and when saving.
        PlayerHeight height = new PlayerHeight(feetValue, inches);
        ViewUtils.setText(getView(), R.id.user_height_etx, height.toString());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // updateProfileData reads profileData without a null check. Hiding save until the first
        // load is what keeps that read from failing.
        menu.findItem(R.id.save).setVisible(profileData != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            updateProfileData();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies the form into the User and PlayerBiometrics held by profileData, in place, and then
     * sends that same data set to the configuration's update operation. Validation or number
     * errors are reported, and nothing is sent.
     */
    private void updateProfileData() {
        try {
            View view = getView();
            User user = profileData.user;
            // ensureCorrectUserName can throw DataValidationException, which the first catch
            // reports before any request starts.
            user.setUserName(SignUpData.ensureCorrectUserName(
                    ViewUtils.getString(view, R.id.user_name_etx))
            );
            // With no button checked, the ID is -1, the inverse lookup gives null, and the gender
            // becomes null.
            user.setGender2x(genderViewIDsMap.inverse().get(getGenderSwitch().getCheckedRadioButtonId()));
            user.setEmail(ViewUtils.getString(view, R.id.user_email_etx));
            user.setPosition(ViewUtils.getString(view, R.id.user_position_etx));
            // An empty field is jersey number 0, as at profile setup.
            String jerseyNumber = ViewUtils.getString(view, R.id.user_number_etx);
            // "12" becomes 12. Text such as "abc", or a value past int range such as "3000000000",
            // throws NumberFormatException, which the second catch reports.
            user.setJerseyNumber(TextUtils.isEmpty(jerseyNumber) ? 0 : Integer.valueOf(jerseyNumber));
            user.setPhone(ViewUtils.getString(view, R.id.user_phone_etx));
            user.setFullName(ViewUtils.getString(view, R.id.full_user_name_etx));
            PlayerBiometrics biometrics = profileData.biometrics;
            if (biometrics != null) {
                biometrics.setHeight2x(
                        new PlayerHeight(ViewUtils.getString(view, R.id.user_height_etx))
                );
            }

            // On failure the indicator is stopped below. On success it is left running, because
            // the screen is closed.
            LoadingIndicator.start(view);

            getLoaderManager().restartLoader(
                    LOADER_ID_UPDATE_PROFILE,
                    null,
                    new OneShotOperationCallBack<Void>(
                            EditProfileFragment2x.this,
                            configuration.createProfileDataUpdateOperation(profileData)
                    ) {
                        @Override
                        public void onOperationSuccess(Void data) {
                            // The activity is read here, and back navigation is posted to the
                            // view's queue, so it runs after this callback returns rather than
                            // inside it.
                            final Activity activity = getActivity();
                            getView().post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.onBackPressed();
                                        }
                                    }
                            );
                        }

                        @Override
                        public void onOperationFailed(Throwable ex) {
                            LoadingIndicator.stop(getView());
                            ExceptionsHandler.handleUserAwareExceptionNew(EditProfileFragment2x.this.getContext(),
                                    ex, "can't update profile data");
                        }
                    }
            );

        } catch (SignUpData.DataValidationException e) {
            ExceptionsHandler.handleUserAwareExceptionNew(getContext(), e);
        } catch (NumberFormatException e) {
            ExceptionsHandler.handleUserAwareExceptionNew(getContext(), e, "Jersey number must be a number");
        }
    }

    /**
     * Stores userId as the ID argument. Any value other than -1 makes onCreate choose the child
     * configuration.
     */
    public static EditProfileFragment2x createFor(long userId) {
        EditProfileFragment2x result = new EditProfileFragment2x();
        return Args.ID.putTo(result, userId);
    }

    /**
     * Groups everything that differs between editing one's own profile and a child's profile. Each
     * method returns a new operation or fragment on every call.
     */
    private interface Configuration {
        CharSequence getTitle(Context context, EditProfileDataSet data);

        CachedDataOperationSet<UserSettings> createSettingsLoadOperation();

        CachedDataOperationSet<EditProfileDataSet> createProfileDataLoadOperation();

        ModelOperation<Void> createSettingsUpdateOperation(UserSettings settings);

        ModelOperation<Void> createProfileDataUpdateOperation(EditProfileDataSet editProfileDataSet);

        Fragment createChangePasswordFragment();

    }

    /**
     * Used for the current user's own profile. No user ID is needed, and the title ignores the
     * loaded data.
     */
    private static class EditProfileConfiguration implements Configuration {
        @Override
        public CharSequence getTitle(Context context, EditProfileDataSet data) {
            return context.getResources().getText(R.string.textEditProfile);
        }

        @Override
        public CachedDataOperationSet<UserSettings> createSettingsLoadOperation() {
            return new UserSettingsModel.UserSettingsOperationSet();
        }

        @Override
        public CachedDataOperationSet<EditProfileDataSet> createProfileDataLoadOperation() {
            return new ProfileModel.ProfileDataOperationSet();
        }

        @Override
        public ModelOperation<Void> createSettingsUpdateOperation(UserSettings settings) {
            return new UserSettingsModel.UpdateSettingsOperation(settings);
        }

        @Override
        public ModelOperation<Void> createProfileDataUpdateOperation(EditProfileDataSet editProfileDataSet) {
            return new ProfileModel.UpdateProfileOperation(editProfileDataSet);
        }

        @Override
        public Fragment createChangePasswordFragment() {
            return new ChangeActiveUserPasswordFragment();
        }
    }

    /**
     * Used for a child user. userID is passed to the settings operations, the profile load and the
     * password screen, but the profile update operation receives only the data set.
     */
    private static class ChildProfileConfiguration implements Configuration {

        private final long userID;

        private ChildProfileConfiguration(long userID) {
            this.userID = userID;
        }

        @Override
        public CharSequence getTitle(Context context, EditProfileDataSet data) {
            // Shows the child's login once data has loaded, and a generic title before that, as
            // when onResume runs first.
            return data != null ?
                    data.user.getLogin() :
                    context.getText(R.string.textEditChildProfile);
        }

        @Override
        public CachedDataOperationSet<UserSettings> createSettingsLoadOperation() {
            return new UserSettingsModel.ChildSettingsOperationSet(userID);
        }

        @Override
        public CachedDataOperationSet<EditProfileDataSet> createProfileDataLoadOperation() {
            return new ProfileModel.ChildProfileDataOperationSet(userID);
        }

        @Override
        public ModelOperation<Void> createSettingsUpdateOperation(UserSettings settings) {
            return new UserSettingsModel.UpdateChildSettingsOperation(settings, userID);
        }

        @Override
        public ModelOperation<Void> createProfileDataUpdateOperation(EditProfileDataSet editProfileDataSet) {
            return new UserModel.ChildProfileUpdateOperation(editProfileDataSet);
        }

        @Override
        public Fragment createChangePasswordFragment() {
            // The child's ID travels to the password screen in its arguments, built by
            // ChangeChildUserPasswordFragment.createArguments.
            ChangeChildUserPasswordFragment result = new ChangeChildUserPasswordFragment();
            result.setArguments(ChangeChildUserPasswordFragment.createArguments(userID));
            return result;
        }
    }
}
