/*
 * Collects an optional player profile and sends it to the server, then finalizes registration. The
 * profile covers position, jersey number, weight, height, shooting goals and preferred ball and
 * shoe brands. Save starts the loading indicator and sends the profile request, and that request's
 * success chains into the finalize-registration request; Skip sends the finalize request directly.
 * When finalization succeeds, the registration flow is marked as no longer a new user and the
 * welcome screen opens. If either request fails, the indicator stops and the error text is shown.
 * Height is held in total inches in a plain field and saved across recreation.
 */
package com.quavitor.player.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavitor.player.App;
import com.quavitor.player.AppDataLoadManager;
import com.quavitor.player.R;
import com.quavitor.player.WelcomeScreenActivity2x;
import com.quavitor.player.common.adapters.PositionTypeAdapter;
import com.quavitor.player.common.widgets.QuaviTorNumericEditText;
import com.quavitor.player.common.widgets.dialogs.HeightPickerDialogFragment;
import com.quavitor.player.network.api.requests.CompleteRegistrationRequest;
import com.quavitor.player.network.api.requests.SetupPlayerProfileRequest;
import com.quavitor.player.obj.GearType;
import com.quavitor.player.obj.PlayerBiometrics;
import com.quavitor.player.obj.PlayerGear;
import com.quavitor.player.obj.PlayerGoal;
import com.quavitor.player.obj.PlayerProfileDetail;
import com.quavitor.player.obj.PositionType;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.List;

public class SetUpProfileFragment extends STAPIFragment implements HeightPickerDialogFragment.ResultListener {

    /**
     * The request codes tell the two API calls apart in the shared success and failure callbacks,
     * so they only need to differ from each other.
     */
    private static final int REQUEST_SETUP_PLAYER_PROFILE = 1;
    private static final int REQUEST_FINALIZE_REGISTRATION = 2;

    /**
     * Bundle key under which the height in inches survives recreation of the fragment.
     */
    private static final String EXTRA_PLAYER_HEIGHT = "EXTRA_PLAYER_HEIGHT";

    private Spinner playerPositionField;
    private SeekBar threePointsSeekbar;
    private SeekBar freeThrowSeekBar;
    private SeekBar shootingSeekBar;
    private QuaviTorNumericEditText weightField;
    private TextView heightField;
    private QuaviTorNumericEditText shotsPerWeekField;
    /**
     * Height in total inches. It stays 0 until the picker returns a value or saved state is
     * restored, and it is also the starting value handed to the picker.
     */
    private int height = 0;
    private Spinner ballTypeField;
    private Spinner shoesTypeField;
    private QuaviTorNumericEditText jerseyNoField;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_up_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shotsPerWeekField = view.findViewById(R.id.shots_per_week_field);

        threePointsSeekbar = view.findViewById(R.id.three_point_seek_bar);
        final TextView threePointsPrc = view.findViewById(R.id.three_point_percentage);
        threePointsSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the label beside the bar in step with it, formatted through the percent
                // string resource; the bar's progress itself is what gets sent as the three-point
                // goal.
                threePointsPrc.setText(getString(R.string.percent, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        freeThrowSeekBar = view.findViewById(R.id.free_throw_seek_bar);
        final TextView freePointsPrc = view.findViewById(R.id.free_throw_percentage);
        freeThrowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same label sync as the three-point bar but built by concatenation, e.g. progress
                // 40 shows "40%".
                freePointsPrc.setText(String.valueOf(progress) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        shootingSeekBar = view.findViewById(R.id.shooting_seek_bar);
        final TextView shootingPrc = view.findViewById(R.id.shooting_percentage);
        shootingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shootingPrc.setText(String.valueOf(progress) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        weightField = view.findViewById(R.id.weight_field);
        heightField = view.findViewById(R.id.height_field);
        heightField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker seeded with the current height; the choice comes back through
                // onHeightSelected because this fragment implements the picker's result listener.
                HeightPickerDialogFragment.newInstance(SetUpProfileFragment.this.height).show(getChildFragmentManager(), null);
            }
        });
        ballTypeField = view.findViewById(R.id.ball_type_field);
        shoesTypeField = view.findViewById(R.id.shoe_type_field);
        playerPositionField = view.findViewById(R.id.position_field);
        jerseyNoField = view.findViewById(R.id.jersey_no_field);
        // The spinner adapters are filled only when the sign-up data load reports completion,
        // because the ball, shoe and position lists are read from that manager.
        App.getInstance().getAppDataLoadManager().onSignUp(new AppDataLoadManager.SignUpCallback() {
            @Override
            public void onFinished() {
                GearTypeAdapter adapter = new GearTypeAdapter(getActivity(), getString(R.string.preferred_ball_brand_hint), App.getInstance().getAppDataLoadManager().getBallTypes());
                ballTypeField.setAdapter(adapter);
                adapter = new GearTypeAdapter(getActivity(), getString(R.string.preferred_shoe_brand_hint), App.getInstance().getAppDataLoadManager().getShoesTypes());
                shoesTypeField.setAdapter(adapter);

                List<PositionType> positionTypes = App.getInstance().getAppDataLoadManager().getPositionTypes();
                PositionTypeAdapter positionTypeAdapter = new PositionTypeAdapter(getActivity(), positionTypes);
                playerPositionField.setAdapter(positionTypeAdapter);
                // Preselects the first position whose value equals the "forward" string resource;
                // if none matches, the spinner keeps whatever selection it already had.
                for (int j = 0; j < positionTypes.size(); j++) {
                    if (getString(R.string.shooting_filter_position_forward).equals(positionTypes.get(j).getValue())) {
                        playerPositionField.setSelection(j);
                        break;
                    }
                }
            }
        });

        // On a fresh start the spinners are reset to fixed indexes (position to index 1). On
        // recreation the height is read back from the bundle and its label rebuilt, because the
        // framework does not restore the plain int field.
        if (savedInstanceState == null) {
            ballTypeField.setSelection(0);
            shoesTypeField.setSelection(0);
            playerPositionField.setSelection(1);
        } else {
            height = savedInstanceState.getInt(EXTRA_PLAYER_HEIGHT);
            heightField.setText(FormatUtils.formatInches(height));
        }

        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
        view.findViewById(R.id.skip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipClicked();
            }
        });
    }

    private void onSkipClicked() {
        // Skipping sends no profile data and goes straight to finalizing registration; no loading
        // indicator is started on this path.
        completeProfileSetup();
    }

    public void onSaveClicked() {
        // The indicator started here stays on through both requests and is stopped only when
        // finalization succeeds or either request fails.
        startLoadingIndicator();
        updateProfile();
    }

    private void updateProfile() {
        PlayerProfileDetail profileDetail = retrievePlayerProfile();
        // The outcome arrives in onAPICallSucceeded or onAPICallFailed under
        // REQUEST_SETUP_PLAYER_PROFILE.
        getAPICallManager().callAPIRequest(REQUEST_SETUP_PLAYER_PROFILE, SetupPlayerProfileRequest.class, SetupPlayerProfileRequest.createArguments(profileDetail));
    }

    @Override
    public void onAPICallSucceeded(int requestCode, @NonNull Bundle arguments, @Nullable Bundle response) {
        switch (requestCode) {
            case REQUEST_SETUP_PLAYER_PROFILE:
                // A saved profile does not end sign-up: the finalize request still has to succeed
                // before the welcome screen opens.
                completeProfileSetup();
                break;
            case REQUEST_FINALIZE_REGISTRATION:
                stopLoadingIndicator();
                // Clears the new-user flag in the shared registration flow before moving on to the
                // welcome screen.
                Lookup.getInstance().lookup(RegistrationFlow.class).setNewUserState(false);
                WelcomeScreenActivity2x.startActivityOnTop(getActivity());
                break;
        }
    }

    private void completeProfileSetup() {
        // Finalization is keyed by the user name stored in shared preferences.
        getAPICallManager().callAPIRequest(REQUEST_FINALIZE_REGISTRATION, CompleteRegistrationRequest.class, CompleteRegistrationRequest.createArguments(STSharedPreferences.getInstance(getActivity()).getUserName()));
    }

    @Override
    public void onAPICallFailed(int requestCode, @Nullable String errorText, @Nullable Bundle response) {
        switch (requestCode) {
            case REQUEST_SETUP_PLAYER_PROFILE:
            // Both requests are handled the same way on failure; any other request code is
            // ignored.
            case REQUEST_FINALIZE_REGISTRATION:
                stopLoadingIndicator();
                showError(errorText);
                break;
        }
    }

    private PlayerProfileDetail retrievePlayerProfile() {
        PlayerProfileDetail playerProfileDetail = new PlayerProfileDetail();
        // An empty jersey field gives 0. Text that does not parse as an int, such as a number
        // beyond the int range, makes parseInt throw NumberFormatException.
        playerProfileDetail.setJerseyNumber(!TextUtils.isEmpty(jerseyNoField.getText()) ? Integer.parseInt(jerseyNoField.getText().toString()) : 0);
        PositionType selectedItem = (PositionType) playerPositionField.getSelectedItem();
        // A spinner with no selection sends a null position key; the gear brands below follow the
        // same null rule.
        playerProfileDetail.setPosition(selectedItem != null ? selectedItem.getKey() : null);
        playerProfileDetail.setPlayerBiometrics(readPlayerBiometrics());
        playerProfileDetail.setPlayerGoal(readPlayerGoal());
        PlayerGear playerGear = new PlayerGear();
        GearType shoesType = (GearType) shoesTypeField.getSelectedItem();
        GearType ballType = (GearType) ballTypeField.getSelectedItem();
        playerGear.setShoeBrand(shoesType != null ? shoesType.getBrand() : null);
        playerGear.setBallBrand(ballType != null ? ballType.getBrand() : null);
        // Gear and biometrics both carry the user id read from shared preferences.
        playerGear.setUserId(STSharedPreferences.getInstance(getActivity()).getUserID());
        playerProfileDetail.setPlayerGear(playerGear);
        return playerProfileDetail;
    }

    private PlayerBiometrics readPlayerBiometrics() {
        PlayerBiometrics playerBiometrics = new PlayerBiometrics();
        playerBiometrics.setUserId(STSharedPreferences.getInstance(getActivity()).getUserID());
        // An empty weight becomes 0, matching the jersey number rule.
        playerBiometrics.setWeight(!TextUtils.isEmpty(weightField.getText().toString()) ? Integer.parseInt(weightField.getText().toString()) : 0);
        playerBiometrics.setHeight(height);
        return playerBiometrics;
    }

    private PlayerGoal readPlayerGoal() {
        PlayerGoal playerGoal = new PlayerGoal();
        // The goal percentages are the raw seek bar progress values, so their range is whatever
        // maximum each bar has.
        playerGoal.setShotsPerWeek(shotsPerWeekField.getIntValue());
        playerGoal.setThreeptPct(threePointsSeekbar.getProgress());
        playerGoal.setFreethrowPct(freeThrowSeekBar.getProgress());
        playerGoal.setShootingPct(shootingSeekBar.getProgress());
        return playerGoal;
    }

    @Override
    public void onHeightSelected(int feet, int inches) {
        // Converts the picker's feet and inches to total inches, e.g. 6 ft 2 in gives 6 * 12 + 2 =
        // 74.
        height = feet * 12 + inches;
        heightField.setText(FormatUtils.formatInches(this.height));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The picker result lives only in this field, so without this entry a rotation would reset
        // the height to 0.
        outState.putInt(EXTRA_PLAYER_HEIGHT, height);
        super.onSaveInstanceState(outState);
    }
}
